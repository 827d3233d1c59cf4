/*
 * Reads the "list" array of a JSON object into UserRequest entries, each created fresh and filled
 * by its own parse.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRequestList implements IApiData {
	public ArrayList<UserRequest> list;

	@Override
	public UserRequestList parse(JSONObject json) {
		if (json != null) {
			// The list is created once and never cleared here, so a second parse appends: 2
			// entries already held plus an array of 3 gives 5.
			if(list == null) list = new ArrayList<UserRequest>();
			JSONArray array = json.optJSONArray("list");
			if(array != null) {
				for(int i = 0; i < array.length(); i ++) {
					UserRequest user = new UserRequest();
					user.parse(array.optJSONObject(i));
					list.add(user);
				}
			}
		}
		return this;
	}

}
