/*
 * Holds the integer status code of a response, set to -1 when the key is missing or not numeric.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

/**
 * 获取 API 状态码
 *
 */
public class ApiStatus implements IApiData {

	public int status;

	@Override
	public IApiData parse(JSONObject json) {
		status = json.optInt("status", -1);
		return this;
	}
}
