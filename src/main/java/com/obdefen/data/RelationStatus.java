package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class RelationStatus implements IApiData {
	public String status;
	@Override
	public IApiData parse(JSONObject json) {
		// The JSON key is "relation". json must not be null here.
		status=json.optString("relation");
		return this;
	}
	
}
