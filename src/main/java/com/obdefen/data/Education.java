/*
 * Holds six string fields of one education entry and can be Java-serialized. parse reads each
 * field from the JSON key of the same name, gives an empty string when a key is missing, and
 * changes nothing for a null object.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.io.Serializable;

import org.json.JSONObject;

public class Education implements IApiData, Serializable {
	
	private static final long serialVersionUID = -3993585329971481906L;
	
	public String schoolname;
	public String level;
	public String major;
	public String majordesc;
	public String begindate;
	public String enddate;

	@Override
	public IApiData parse(JSONObject json) {
		if(json != null) {
			schoolname = json.optString("schoolname");
			level = json.optString("level");
			major = json.optString("major");
			majordesc = json.optString("majordesc");
			begindate = json.optString("begindate");
			enddate = json.optString("enddate");
		}
		return this;
	}

}
