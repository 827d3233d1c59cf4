/*
 * Parses a user profile from JSON, with speak and learning language lists. Most text fields pass
 * through one rule: an empty value or the text "null" becomes "", and anything else is trimmed.
 * id, nickname, status and activationStatus are kept as read. clone gives a shallow copy that
 * shares both lists.
 */
package com.obdefen.data;

import android.text.TextUtils;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User implements IApiData, Cloneable {

    public String id;
    public String nickname;
    public String faceFile;
    public ArrayList<Language> speak;
    public ArrayList<Language> learning;
    public String sex;
    public String timezone;
    public String from;
    public String living;
    public String distance;
    public String status;
    /**
     * online and tutorStatus come from optInt, so a missing key reads as 0.
     */
    public int online;
    public int tutorStatus;
    public String activationStatus;
    public String ages;
    /**
     * Filled from the same "activationstatus" key as activationStatus, but as a number through
     * optInt.
     */
    public Integer activationstatus;
    public String teach;
    public String cost;
    public String unite;

    @Override
    public User parse(JSONObject json) {
        if (json != null) {
            id = json.optString("id");
            nickname = json.optString("nickname");
            faceFile = json.optString("facefile");
            // For example " pic.jpg " becomes "pic.jpg", and "null" becomes an empty string.
            faceFile = (TextUtils.isEmpty(faceFile) || faceFile.equals("null")) ? "" : faceFile.trim();
            ages = json.optString("ages");
            ages = (TextUtils.isEmpty(ages) || ages.equals("null")) ? "" : ages.trim();
            activationStatus = json.optString("activationstatus");
            tutorStatus = json.optInt("tutorstatus");
            status = json.optString("status");

            // Each language list is replaced only when its array is present; otherwise the
            // previous list, or null, remains.
            JSONArray speakArray = json.optJSONArray("speak");
            if (speakArray != null) {
                speak = new ArrayList<Language>();
                for (int i = 0; i < speakArray.length(); i++) {
                    Language language = new Language();
                    language.parse(speakArray.optJSONObject(i));
                    speak.add(language);
                }
            }

            JSONArray learningArray = json.optJSONArray("learning");
            if (learningArray != null) {
                learning = new ArrayList<Language>();
                for (int i = 0; i < learningArray.length(); i++) {
                    Language language = new Language();
                    language.parse(learningArray.optJSONObject(i));
                    learning.add(language);
                }
            }
            teach = json.optString("teach");
            teach = (TextUtils.isEmpty(teach) || teach.equals("null")) ? "" : teach.trim();

            // The "pay" key is stored in cost.
            cost = json.optString("pay");
            cost = (TextUtils.isEmpty(cost) || cost.equals("null")) ? "" : cost.trim();
            sex = json.optString("sex");
            sex = (TextUtils.isEmpty(sex) || sex.equals("null")) ? "" : sex.trim();
            timezone = json.optString("timezone");
            timezone = (TextUtils.isEmpty(timezone) || timezone.equals("null")) ? "" : timezone.trim();
            from = json.optString("from");
            from = (TextUtils.isEmpty(from) || from.equals("null")) ? "" : from.trim();
            living = json.optString("living");
            living = (TextUtils.isEmpty(living) || living.equals("null")) ? "" : living.trim();
            distance = json.optString("distance");
            distance = (TextUtils.isEmpty(distance) || distance.equals("null")) ? "" : distance.trim();
            online = json.optInt("online");
            // optInt yields 0 when the key is missing or not numeric, so activationstatus is never
            // null after parsing a non-null json.
            activationstatus = json.optInt("activationstatus");
            // Unlike the other strings, unite is not trimmed or checked for "null".
            unite = json.optString("unite", "");
        }
        return this;
    }

    /**
     * Shallow copy: the speak and learning lists are shared with the source.
     */
    @Override
    public User clone() {
        User user = null;
        try {
            user = (User) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return user;
    }
}
