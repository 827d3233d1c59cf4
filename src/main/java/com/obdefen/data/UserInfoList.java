/*
 * Parses a response holding a "user" array and a "partners" array into two lists, one of UserInfo
 * and one of Partner. Each list is created on first use and appended to on every later parse.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoList implements IApiData {
    public ArrayList<UserInfo> list;
    public ArrayList<Partner> partnersList;
    @Override
    public UserInfoList parse(JSONObject o) {
        if (o != null) {
            if (list == null) {
                list = new ArrayList<>();
            }
            if (partnersList == null) {
                partnersList = new ArrayList<>();
            }
            JSONArray jsonArray = o.optJSONArray("user");
            JSONArray partnerJsonArray = o.optJSONArray("partners");
            if (jsonArray != null && partnerJsonArray != null) {
                JSONObject obj;
                int i = 0, len = jsonArray.length();
                for (; i < len; i++) {
                    // Each element is handed to UserInfo.parse, which expects an object with a
                    // nested "user" object; a non-object element still adds an instance with
                    // default fields.
                    UserInfo item = new UserInfo();
                    obj = jsonArray.optJSONObject(i);
                    item.parse(obj);
                    list.add(item);
                }
                // Reuses the index and length variables for the second array.
                i = 0;
                len = partnerJsonArray.length();
                for (; i < len; i++) {
                    Partner item = new Partner();
                    obj = partnerJsonArray.optJSONObject(i);
                    item.parse(obj);
                    partnersList.add(item);
                }
            }
        }
        return this;
    }
}
