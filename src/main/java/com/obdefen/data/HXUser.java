package com.obdefen.data;

import android.text.TextUtils;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class HXUser implements IApiData {
	public String hxUsername;
	public String hxPassword;
	
	@Override
	public IApiData parse(JSONObject json) {
		if(json != null){
			hxUsername = json.optString("username");
			// A JSON null comes back from optString as the text "null", so it is mapped to an
			// empty string here.
			hxUsername = TextUtils.isEmpty(hxUsername) || hxUsername.equals("null") ? "" : hxUsername;
			hxPassword = json.optString("password");
			hxPassword = TextUtils.isEmpty(hxPassword) || hxPassword.equals("null") ? "" : hxPassword;
		}
		return this;
	}
	
	public boolean checkValid(){
		// True only when both fields are non-empty, which includes after a parse that found both
		// keys.
		return !TextUtils.isEmpty(hxUsername) && !TextUtils.isEmpty(hxPassword);
	}

}
