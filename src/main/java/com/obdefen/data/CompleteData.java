/*
 * Captures a response's status and error message as strings, which are empty when their keys are
 * absent.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class CompleteData implements IApiData {

	public String status;
	public String errorMsg;

	@Override
	public IApiData parse(JSONObject json) {
		if(json != null) {
			status = json.optString("status");
			errorMsg = json.optString("errorMsg");
		}
		return this;
	}

}
