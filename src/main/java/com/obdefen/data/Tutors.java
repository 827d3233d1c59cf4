/*
 * Parses four fields of a tutor record from JSON: id, userId, note and createtime.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class Tutors implements IApiData {

    public String id;
    public String userId;
    public String teachId;
    public String secondTeachId;
    public String payStart;
    public String payEnd;
    public String currency;
    public String speak;
    public String note;
    public String from;
    public String living;
    public String createtime;


    /**
     * The other eight fields are never set here and stay null on a new object; missing keys give
     * empty strings.
     */
    @Override
    public IApiData parse(JSONObject json) {
        if(json != null){
            id = json.optString("id");
            userId = json.optString("userId");
            note = json.optString("note");
            createtime = json.optString("createtime");

        }
        return this;
    }
}
