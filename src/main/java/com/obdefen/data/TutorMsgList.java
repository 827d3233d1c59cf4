/*
 * Parses the "list" array of a JSON object into TutorMsg items, one per array index.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorMsgList implements IApiData {
    public ArrayList<TutorMsg> list;



    /**
     * Entries are appended to any existing list, so repeated calls accumulate; a null json leaves
     * list untouched, which is null on a fresh object.
     */
    @Override
    public TutorMsgList parse(JSONObject json) {
        if (json != null) {
            if (list == null) {
                list = new ArrayList<TutorMsg>();
            }
            JSONArray listArray = json.optJSONArray("list");
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    TutorMsg user = new TutorMsg();
                    user.parse(listArray.optJSONObject(i));
                    list.add(user);
                }
            }
        }
        return this;
    }
}
