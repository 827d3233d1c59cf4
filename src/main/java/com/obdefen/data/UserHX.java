/*
 * Parses a chat user entry from JSON, keeping every value as a string.
 */
package com.obdefen.data;

import android.text.TextUtils;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class UserHX implements IApiData {
    public String id;
    public String nickname;
    public String facefile;
    public String note;
    public String hxusername;
    public String status;
    public String online;
    public String timezone;
    public String tutorstatus;

    /**
     * A null json leaves all fields null.
     */
    @Override
    public IApiData parse(JSONObject json) {

        if (json != null) {
            id = json.optString("id");
            nickname = json.optString("nickname");
            facefile = json.optString("facefile");
            // Only facefile is normalized: an empty value or "null" becomes "", and other values
            // are trimmed; the rest stay as optString returns them, "" when missing.
            facefile = (!TextUtils.isEmpty(facefile) && !facefile.equals("null")) ? facefile.trim() : "";
            note = json.optString("note");
            timezone = json.optString("timezone");
            tutorstatus = json.optString("tutorstatus");
            online = json.optString("online");
            hxusername = json.optString("hxusername");
            status = json.optString("status");

        }
        return this;
    }
}
