package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.io.Serializable;

import org.json.JSONObject;

public class Language implements IApiData, Cloneable, Serializable{

	/**
	 * Fixed so that serialized instances stay readable while the class's fields stay compatible.
	 */
	private static final long serialVersionUID = 3403026847560499910L;
	public String ismothertongue;
	public String lan;
	public String level;
	@Override
	public Language parse(JSONObject json) {
		if(json != null){
			ismothertongue = json.optString("ismothertongue");
			lan = json.optString("lan");
			level = json.optString("level");
		}
		return this;
	}
	
	@Override
	public Language clone(){
		Language language = null;
		try {
			language = (Language) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return language;
	}
	
}
