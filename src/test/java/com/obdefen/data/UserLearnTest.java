/*
 * Checks that cloning a parsed UserLearn gives a distinct object that keeps the parsed lan and
 * level.
 */
package com.obdefen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.json.JSONObject;
import org.junit.Test;

public class UserLearnTest {

    @Test
    public void cloneIsAnotherUserLearnWithTheSameLanguage() throws Exception {
        // Only lan and level are compared; ismothertongue is parsed but not checked.
        UserLearn learn = (UserLearn) new UserLearn().parse(new JSONObject("{\"ismothertongue\":\"2\",\"lan\":\"17557\",\"level\":\"3\"}"));
        UserLearn copy = learn.clone();
        assertNotSame(learn, copy);
        assertEquals("17557", copy.lan);
        assertEquals("3", copy.level);
    }
}
