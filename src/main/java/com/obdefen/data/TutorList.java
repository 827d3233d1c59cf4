/*
 * Collects Tutor objects parsed from the "list" array of a JSON page and lets pages be merged or
 * emptied.
 */
package com.obdefen.data;

import android.util.Log;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorList implements IApiData {

    private static final String TAG = TutorList.class.getSimpleName();

    public ArrayList<Tutor> tutors;

    /**
     * Appends to tutors instead of replacing it, so parsing a second page adds to the first; a
     * missing "list" still leaves an empty, non-null list.
     */
    @Override
    public TutorList parse(JSONObject json) {
        if (json != null) {
            Log.d(TAG + "[parse]", "^o^ -- 辅导列表 - " + json.toString());
            if (tutors == null) {
                tutors = new ArrayList<Tutor>();
            }
            JSONArray listArray = json.optJSONArray("list");
            if (listArray != null) {
                for (int i = 0, size = listArray.length(); i < size; i++) {
                    Tutor tutor = new Tutor();
                    tutor.parse(listArray.optJSONObject(i));
                    tutors.add(tutor);
                }
            }
        }
        return this;
    }

    /**
     * The argument's tutors must be non-null, since ArrayList.addAll throws on a null collection.
     */
    public void addAll(TutorList tutorList) {
        if (tutorList != null) {
            if (tutors == null) {
                tutors = new ArrayList<Tutor>();
            }
            tutors.addAll(tutorList.tutors);
        }
    }

    public void clear() {
        if (tutors != null) {
            tutors.clear();
        }
    }
}
