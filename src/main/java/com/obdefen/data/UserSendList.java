/*
 * Builds and grows a list of UserSend entries. parse appends one entry per element of the "list"
 * array, addAll copies another instance's entries in, and clear empties the list for reuse.
 */
package com.obdefen.data;

import android.util.Log;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSendList implements IApiData {
	
	private static final String TAG = UserSendList.class.getSimpleName();
	
	public ArrayList<UserSend> list;

	@Override
	public UserSendList parse(JSONObject json) {
		if (json != null) {
			Log.d(TAG + "[parse]", "^o^ -- 用户列表 - " + json.toString());
			// The list is created lazily and kept, so repeated parse calls add to earlier results
			// rather than replacing them.
			if(list == null) list = new ArrayList<UserSend>();
			JSONArray array = json.optJSONArray("list");
			if(array != null) {
				for(int i = 0; i < array.length(); i ++) {
					UserSend user = new UserSend();
					user.parse(array.optJSONObject(i));
					list.add(user);
				}
			}
		}
		return this;
	}
	
	public void addAll(UserSendList users) {
		if(users != null) {
			if(list == null) list = new ArrayList<UserSend>();
			list.addAll(users.list);
		}
	}
	
	public void clear() {
		// Keeps the same list object, so references held elsewhere see it empty.
		if(list != null) list.clear();
	}

}
