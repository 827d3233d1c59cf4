/*
 * Collects PartnerInfo entries from a response's "list" array. parse appends to the list it keeps,
 * addAll merges another PartnerList in, and clear empties it, so paged results can build up in one
 * instance.
 */
package com.obdefen.data.up;

import android.util.Log;

import com.obdefen.api.data.IApiData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartnerList implements IApiData, Serializable {

	private static final long serialVersionUID = 7823890294173920479L;

	private static final String TAG = PartnerList.class.getSimpleName();
	
	/** 搭档的用户信息 */
	public ArrayList<PartnerInfo> list;

	@Override
	public PartnerList parse(JSONObject json) {
		if (json != null) {
			Log.d(TAG + "[parse]", "^o^ -- 用户列表 - " + json.toString());
			// The list is created once and kept, so parsing two pages of 10 entries yields 20.
			if(list == null) list = new ArrayList<PartnerInfo>();
			JSONArray array = json.optJSONArray("list");
			if(array != null) {
				for(int i = 0; i < array.length(); i ++) {
					PartnerInfo tutorInfo = new PartnerInfo();
					// Each element is read from its top-level fields by PartnerInfo.parse.
					tutorInfo.parse(array.optJSONObject(i));
					list.add(tutorInfo);
				}
			}
		}
		return this;
	}
	
	public void addAll(PartnerList users) {
		if(users != null) {
			if(list == null) list = new ArrayList<PartnerInfo>();
			// Appends after the existing entries in their original order; the other list is not
			// modified.
			list.addAll(users.list);
		}
	}
	
	public void clear() {
		if(list != null) list.clear();
	}

}
