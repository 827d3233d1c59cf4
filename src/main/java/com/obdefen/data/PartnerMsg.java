package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

/**
 * 获取语伴对用户的留言信息
 *
 */
public class PartnerMsg implements IApiData{

	public String lateContent;//语伴留言
	public String sendtime;//留言时间
	public User user;//用户信息
	@Override
	public IApiData parse(JSONObject json) {
		if(json != null){
			lateContent = json.optString("lateContent");
			sendtime = json.optString("sendtime");
			// A User is created whenever json is non-null, even if the "user" key is missing.
			user = new User();
			user.parse(json.optJSONObject("user"));
		}
		return this;
	}

}
