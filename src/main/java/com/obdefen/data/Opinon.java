package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class Opinon implements IApiData {

	public String status;
	public String errorMsg;
	@Override
	public IApiData parse(JSONObject json) {
		// Null input leaves both fields null. Missing keys give "".
		if(json != null){
			status = json.optString("status");
			errorMsg = json.optString("errorMsg");
		}
		return this;
	}

}
