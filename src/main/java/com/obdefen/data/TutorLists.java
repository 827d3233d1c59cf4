/*
 * Same collect, merge and clear pattern as TutorList, but each "list" entry becomes a TutorHome.
 */
package com.obdefen.data;

import android.util.Log;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorLists implements IApiData {

    private static final String TAG = TutorLists.class.getSimpleName();

    public ArrayList<TutorHome> list;

    /**
     * The whole JSON is written to the debug log before parsing. Entries are appended, so repeated
     * calls accumulate; list becomes non-null whenever json is non-null.
     */
    @Override
    public TutorLists parse(JSONObject json) {
        if (json != null) {
            Log.d(TAG + "[parse]", "^o^ -- 用户列表 - " + json.toString());
            if (list == null) {
                list = new ArrayList<TutorHome>();
            }
            JSONArray listArray = json.optJSONArray("list");
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    TutorHome user = new TutorHome();
                    user.parse(listArray.optJSONObject(i));
                    list.add(user);
                }
            }
        }
        return this;
    }

    /**
     * Copies the entry references into this object's own list, so the two lists stay separate;
     * userData.list must be non-null, or addAll throws.
     */
    public void addAll(TutorLists userData) {
        if (userData != null) {
            if (list == null) {
                list = new ArrayList<TutorHome>();
            }
            list.addAll(userData.list);
        }
    }

    /**
     * Empties without dropping the list, so later appends reuse the same instance.
     */
    public void clear() {
        if (list != null) {
            list.clear();
        }
    }

}
