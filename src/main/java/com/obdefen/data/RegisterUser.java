package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class RegisterUser implements IApiData {

	public String username;//textfield格式	用户名00	
	public String password;//textfield格式	随机密码00	
	public String token;//textfield格式	推广别人可以用那组参数来推广
	public String loginId;//textfield格式
	public String activationStatus;
	@Override
	public RegisterUser parse(JSONObject json) {
		if(json != null){
			username = json.optString("username");
			password = json.optString("password");
			token = json.optString("token");
			loginId = json.optString("loginId");
			// The JSON key is all lower case, unlike the field name.
			activationStatus=json.optString("activationstatus");
		}
		return this;
	}

}
