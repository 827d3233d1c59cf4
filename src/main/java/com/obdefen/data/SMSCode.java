package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class SMSCode implements IApiData {
	public String errorMsg;
	public String status;
	public String alertMsg;
	@Override
	public SMSCode parse(JSONObject json) {
		// Missing keys give "". Null input leaves the fields null.
		if(json!=null){
			errorMsg=json.optString("errorMsg");
			status=json.optString("status");
			alertMsg=json.optString("alertMsg");
		}
		return this;
	}
	
}
