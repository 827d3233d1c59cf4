/*
 * Reads an alert message and a status string from a response; missing keys give empty strings.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class EmailCode implements IApiData {

	public String alertMsg;
	public String status;
	@Override
	public IApiData parse(JSONObject json) {
		if(json != null) {
			alertMsg = json.optString("alertMsg");
			status = json.optString("status");
		}
		return this;
	}
	

}
