/*
 * Holds one sent request: status, message and time as text, plus a UserHX filled from the nested
 * "user" object.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class UserSend implements IApiData {
	/** 结果 */
	public String status;
	/** 验证消息 */
	public String requestmsg;
	/** 发送请求时间 */
	public String requesttime;
	public UserHX userHX;
	
	@Override
	public IApiData parse(JSONObject json) {
		if (json != null) {
			status = json.optString("status");
			requestmsg = json.optString("requestmsg");
			requesttime = json.optString("requesttime");
			// A UserHX is created even when "user" is absent, so userHX is set after any parse
			// with a non-null argument.
			userHX = new UserHX();
			userHX.parse(json.optJSONObject("user"));
		}
		return this;
	}
	
}
