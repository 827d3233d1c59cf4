package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据语伴ID获取语伴信息（批量）
 *
 */
public class PartnerGetList implements IApiData {

	public ArrayList<PartnerGet> list;
	
	@Override
	public PartnerGetList parse(JSONObject json) {
		if(json != null){
			// The list is created once and then appended to, so repeated parse calls add to
			// earlier results.
			if(list == null)
				list = new ArrayList<PartnerGet>();
			JSONArray optJSONArray = json.optJSONArray("list");
			if(optJSONArray != null){
				for (int i = 0; i < optJSONArray.length(); i++) {
					PartnerGet e = new PartnerGet();
					e.parse(optJSONArray.optJSONObject(i));
					list.add(e);
				}
			}
		}
		return this;
	}

}
