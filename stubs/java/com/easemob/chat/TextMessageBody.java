// Stand-in for the chat SDK's text body (com.easemob.chat.TextMessageBody, 2.x API).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageBody extends MessageBody {
    private final String message;

    TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    JSONObject json() throws JSONException {
        return new JSONObject().put("msg", message);
    }
}
