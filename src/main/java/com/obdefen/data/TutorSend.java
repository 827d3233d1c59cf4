/*
 * Turns the "list" array of a JSON object into UserHX entries and lets results be merged or
 * cleared.
 */
package com.obdefen.data;

import android.util.Log;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorSend implements IApiData {

    private static final String TAG = TutorSend.class.getSimpleName();

    public ArrayList<UserHX> list;

    /**
     * Logs the full JSON at debug level, then appends one UserHX per array index; earlier entries
     * are kept.
     */
    @Override
    public TutorSend parse(JSONObject json) {
        if (json != null) {
            Log.d(TAG + "[parse]", "^o^ -- 用户列表 - " + json.toString());
            if (list == null) {
                list = new ArrayList<UserHX>();
            }
            JSONArray listArray = json.optJSONArray("list");
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    UserHX user = new UserHX();
                    user.parse(listArray.optJSONObject(i));
                    list.add(user);
                }
            }
        }
        return this;
    }

    /**
     * userData.list must be non-null, because ArrayList.addAll throws on a null argument.
     */
    public void addAll(TutorSend userData) {
        if (userData != null) {
            if (list == null) {
                list = new ArrayList<UserHX>();
            }
            list.addAll(userData.list);
        }
    }

    /**
     * A never-parsed object has list null, which this call tolerates.
     */
    public void clear() {
        if (list != null) {
            list.clear();
        }
    }
}
