/*
 * Reads six string fields from a JSON object, each from the key of the same name, and can be
 * Java-serialized.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassValues implements IApiData, Serializable {

	private static final long serialVersionUID = 3809569886742478391L;
	public String stuid;
	public String nickname;
	public String faceFile;
	public String level;
	public String content;
	public String ctime;

	@Override
	public IApiData parse(JSONObject json) {
		if(json != null) {
			stuid = json.optString("stuid");
			nickname = json.optString("nickname");
			// The key is camel-case "faceFile", while Contact reads "facefile", so the two parsers
			// are not interchangeable.
			faceFile = json.optString("faceFile");
			level = json.optString("level");
			content = json.optString("content");
			ctime = json.optString("ctime");
		}
		return this;
	}

	
}
