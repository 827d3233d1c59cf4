/*
 * Checks that TutorMsgList.parse splits each flat list item three ways: a tutor part with userId,
 * note and createtime, a student part with nickname and facefile, and the message's own status and
 * alertMsg.
 */
package com.obdefen.data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class TutorMsgListTest {

    @Test
    public void parseReadsEachMessagesTutorAndStudentFromTheItemsOwnKeys() throws Exception {
        TutorMsgList msgs = new TutorMsgList().parse(new JSONObject("{\"list\":[{\"id\":\"5\",\"userId\":\"2\","
                + "\"note\":\"Tuesdays?\",\"createtime\":\"2026-12-01\",\"nickname\":\"Sam\",\"facefile\":\"s.png\","
                + "\"status\":\"1\",\"alertMsg\":\"New student\"}]}"));
        TutorMsg msg = msgs.list.get(0);
        assertEquals("2", msg.tutor.userId);
        assertEquals("Tuesdays?", msg.tutor.note);
        assertEquals("2026-12-01", msg.tutor.createtime);
        assertEquals("Sam", msg.student.nickname);
        assertEquals("s.png", msg.student.facefile);
        assertEquals("1", msg.status);
        assertEquals("New student", msg.alertMsg);
    }
}
