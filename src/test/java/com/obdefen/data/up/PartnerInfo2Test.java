/*
 * Checks PartnerInfo2.parse against a response whose fields sit under user.
 */
package com.obdefen.data.up;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class PartnerInfo2Test {

    @Test
    public void parseReadsTheUserAndTurnsAgeNineNinesIntoNoAge() throws Exception {
        PartnerInfo2 info = new PartnerInfo2();
        info.parse(new JSONObject("{\"status\":1,\"user\":{\"id\":\"7\",\"nickname\":\"Ana\",\"age\":\"9999\","
                + "\"speak\":[{\"lan\":\"17556\",\"level\":\"2\"}],\"learning\":[]}}"));
        assertEquals("7", info.id);
        assertEquals("Ana", info.nickname);
        // An age of 9999 is read as no age and stored as an empty string.
        assertEquals("", info.ages);
        assertEquals(1, info.speak.size());
        assertEquals(0, info.learning.size());

        // A second parse on the same object, with only an age, updates ages to 31.
        info.parse(new JSONObject("{\"user\":{\"age\":\"31\"}}"));
        assertEquals("31", info.ages);
    }
}
