/*
 * Holds a tutor summary parsed from JSON and kept Serializable, with a languages list read from
 * "speak". Unlike Tutor, strings are stored as optString returns them, with no trimming or "null"
 * handling, and online and pay stay text.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorHome implements IApiData, Cloneable, Serializable {

    /**
     * Fixed so that serialized copies stay readable while the class shape stays compatible.
     */
    private static final long serialVersionUID = -7668080146660856347L;
    public String unite;
    public String facefile;
    public String id;
    public String sex;
    public String from;
    public String status;
    public String nickname;
    public String age;
    public ArrayList<Language> speak;
    public String pay;
    public String avgLevel;
    public String note;
    public String online;

    /**
     * Missing keys become empty strings through optString; a missing "speak" array leaves speak as
     * it was, null on a fresh object.
     */
    @Override
    public IApiData parse(JSONObject json) {
        if (json != null) {
            unite = json.optString("unite");
            facefile = json.optString("facefile");
            id = json.optString("id");
            sex = json.optString("sex");
            from = json.optString("from");
            status = json.optString("status");
            nickname = json.optString("nickname");
            age = json.optString("age");

            JSONArray speakArray = json.optJSONArray("speak");
            if (speakArray != null) {
                speak = new ArrayList<Language>();
                for (int i = 0; i < speakArray.length(); i++) {
                    Language language = new Language();
                    language.parse(speakArray.optJSONObject(i));
                    speak.add(language);
                }
            }

            pay = json.optString("pay");
            avgLevel = json.optString("avgLevel");
            note = json.optString("note");
            online = json.optString("online");
        }
        return this;
    }

    /**
     * Object.clone makes a shallow copy, so the clone and the source share the same speak list.
     */
    @Override
    public TutorHome clone() {
        TutorHome user = null;
        try {
            user = (TutorHome) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return user;
    }
}
