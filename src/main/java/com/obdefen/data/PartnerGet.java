package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

/**
 * 根据语伴ID获取语伴信息
 *
 */
public class PartnerGet implements IApiData {

	/**
	 * Stores nothing. The input, including null, is ignored.
	 */
	@Override
	public IApiData parse(JSONObject json) {
		return this;
	}
	
}
