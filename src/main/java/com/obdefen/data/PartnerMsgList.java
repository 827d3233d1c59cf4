package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 留言
 *
 */
public class PartnerMsgList implements IApiData {

	public ArrayList<PartnerMsg> list;
	@Override
	public PartnerMsgList parse(JSONObject json) {
		if(json != null){
			if(list == null)
				list = new ArrayList<PartnerMsg>();
			JSONArray optJSONArray = json.optJSONArray("list");
			if(optJSONArray != null){
				// An element that is not an object still adds a PartnerMsg, whose parse gets null
				// and leaves its fields null.
				for (int i = 0; i < optJSONArray.length(); i++) {
					PartnerMsg e = new PartnerMsg();
					e.parse(optJSONArray.optJSONObject(i));
					list.add(e);
				}
			}
		}
		return this;
	}

}
