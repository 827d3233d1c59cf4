/*
 * Copies one class record from a JSON object into public string fields, each read from the key
 * with the same name.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class ClassDetail implements IApiData {
	
	public String classno;
	public String tutorid;
	public String classtype;
	public String languageid;
	public String duration;	
	public String price;	
	public String title;	
	public String note;	
	public String facefile;
	public String nickname;

	@Override
	public IApiData parse(JSONObject json) {
		// A null object leaves every field as it was. Otherwise optString gives an empty string
		// for any missing key.
		if(json != null) {
			classno = json.optString("classno");
			tutorid = json.optString("tutorid");
			classtype = json.optString("classtype");
			languageid = json.optString("languageid");
			duration = json.optString("duration");
			price = json.optString("price");			
			title = json.optString("title");
			note = json.optString("note");
			facefile = json.optString("facefile");
			nickname = json.optString("nickname");
		}
		return this;
	}

}
