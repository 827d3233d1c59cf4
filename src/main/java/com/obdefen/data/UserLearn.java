/*
 * Holds one language entry, with its language, level and mother-tongue flag, parsed from a JSON
 * object.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class UserLearn implements IApiData, Cloneable {

    /**
     *  1 是 2 不是
     */
    public String ismothertongue;

    public String lan;
    public String level;


    @Override
    public IApiData parse(JSONObject o) {
        // A null object leaves all three fields null. Missing keys give "".
        if (o != null) {
            ismothertongue = o.optString("ismothertongue");
            lan = o.optString("lan");
            level = o.optString("level");
        }
        return this;
    }

    @Override
    public UserLearn clone() {
        UserLearn s = null;
        try {
            s = (UserLearn) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return s;
    }

}
