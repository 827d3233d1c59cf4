// Stand-in for the chat SDK's file body (com.easemob.chat.FileMessageBody, 2.x API).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The body of file and video messages and the base of image and voice ones. The local file is the
 * sender's own or, on the receiver, the download of the remote one.
 */
public class FileMessageBody extends MessageBody {
    String localUrl;
    String remoteUrl;
    String fileName;

    FileMessageBody(String localUrl) {
        this.localUrl = localUrl;
        fileName = new File(localUrl).getName();
    }

    FileMessageBody(JSONObject j) {
        localUrl = j.optString("local");
        remoteUrl = j.optString("remote");
        fileName = j.optString("name");
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    JSONObject json() throws JSONException {
        return new JSONObject().put("local", localUrl).put("remote", remoteUrl).put("name", fileName);
    }
}
