// Stand-in for the chat SDK's voice body (com.easemob.chat.VoiceMessageBody, 2.x API): length in seconds.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessageBody extends FileMessageBody {
    private final int length;

    VoiceMessageBody(String localUrl, int length) {
        super(localUrl);
        this.length = length;
    }

    VoiceMessageBody(JSONObject j) {
        super(j);
        length = j.optInt("len");
    }

    public int getLength() {
        return length;
    }

    @Override
    JSONObject json() throws JSONException {
        return super.json().put("len", length);
    }
}
