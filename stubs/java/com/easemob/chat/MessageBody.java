// Stand-in for the chat SDK's message body (com.easemob.chat.MessageBody, 2.x API).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {
    abstract JSONObject json() throws JSONException;

    @Override
    public String toString() {
        try {
            return json().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
