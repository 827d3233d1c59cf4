/*
 * Parses a friend-request entry: its status, its message and the requesting user.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class UserRequest implements IApiData {

    public String id;

    public User user;
    /** 0 请求中 1 已同意 2 已拒绝*/
    public String status;

    public String requesttime;
    public String optime;

    public String requestmsg;

    @Override
    public IApiData parse(JSONObject o) {
        // Only status, requestmsg and user are filled; id, requesttime and optime stay null after
        // parse.
        if (o != null) {
            status = o.optString("status");
            requestmsg = o.optString("requestmsg");

            // A User is created whenever o is non-null, even if "user" is missing, and it is then
            // given a possibly null object.
            user = new User();
            user.parse(o.optJSONObject("user"));
        }
        return this;
    }
}
