// Stand-in for the chat SDK's image body (com.easemob.chat.ImageMessageBody, 2.x API).
package com.easemob.chat;

import org.json.JSONObject;

public class ImageMessageBody extends FileMessageBody {
    ImageMessageBody(String localUrl) {
        super(localUrl);
    }

    ImageMessageBody(JSONObject j) {
        super(j);
    }
}
