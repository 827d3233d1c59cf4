/*
 * Parses a "list" array of users into a growing list and offers helpers to merge in another
 * UserList or to empty the list. The list is created on first use, and parse appends to it, so
 * paged results can accumulate across calls.
 */
package com.obdefen.data;

import android.util.Log;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserList implements IApiData {

    private static final String TAG = UserList.class.getSimpleName();

    public ArrayList<User> list;

    @Override
    public UserList parse(JSONObject o) {
        // With a null object nothing happens and list may stay null. With any other object, list
        // is non-null afterwards, even when "list" is missing.
        if (o != null) {
            Log.d(TAG + "[parse]", "^o^ -- 用户列表 - " + o.toString());
            if (list == null) {
                list = new ArrayList<>();
            }
            JSONArray jsonArray = o.optJSONArray("list");
            if (jsonArray != null) {
                int i = 0, len = jsonArray.length();
                JSONObject obj;
                for (; i < len; i++) {
                    User item = new User();
                    // A non-object element yields null here and is still passed to User.parse, and
                    // its result is added.
                    obj = jsonArray.optJSONObject(i);
                    item.parse(obj);
                    list.add(item);
                }
            }
        }
        return this;
    }

    public void addAll(UserList more) {
        // Copies the references from more.list, so both UserList objects then share the same User
        // instances.
        if (more != null) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.addAll(more.list);
        }
    }

    public void clear() {
        // Empties the list in place and keeps it non-null once it has been created.
        if (list != null) {
            list.clear();
        }
    }
}
