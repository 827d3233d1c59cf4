/*
 * Holds one tutor profile built from a JSON object and passed between Android components as a
 * Parcelable. parse copies the profile fields and turns a literal "null" text in several of them
 * into an empty string. It builds the course list from "tutorRelation" and the taught languages
 * from "teach". The parcel constructor and writeToParcel must keep one field order. The course
 * list is not part of that order, so a copy rebuilt from a parcel has list null. clone gives a
 * shallow copy whose lists are shared with the source.
 */
package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tutor implements IApiData, Cloneable, Parcelable {

    public String id;
    public String nickname;
    public String faceFile;
    public String age;
    public String status;
    public List<Lang> teach;
    public String note;
    public String sex;
    public String from;
    public boolean online;
    public String distance;
    public String living;
    public ArrayList<Course> list;

    public Tutor() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field is read shifted.
     */
    private Tutor(Parcel in) {
        this.id = in.readString();
        this.nickname = in.readString();
        this.faceFile = in.readString();
        this.age = in.readString();
        this.status = in.readString();
        this.note = in.readString();
        this.sex = in.readString();
        this.from = in.readString();
        this.online = in.readInt() == 1;
        this.distance = in.readString();
        this.living = in.readString();
        this.teach = new ArrayList<Lang>();
        in.readList(teach, Partner.class.getClassLoader());

    }



    /**
     * Fills this object in place and returns it; a null json leaves every field unchanged. A
     * missing array leaves list or teach at its previous value rather than clearing it.
     */
    @Override
    public Tutor parse(JSONObject json) {
        if (json != null) {

            id = json.optString("id", "");
            nickname = json.optString("nickname", "");
            faceFile = json.optString("facefile", "");
            // A JSON null reaches here as the text "null", which becomes an empty string; any
            // other value is trimmed.
            faceFile = faceFile.equals("null") ? "" : faceFile.trim();
            age = json.optString("age", "");
            age = age.equals("null") ? "" : age.trim();
            // After trimming, an age of exactly "9999" is also stored as empty.
            if (age.equals("9999"))
                age = "";
            status = json.optString("status", "");
            note = json.optString("note", "");
            sex = json.optString("sex", "");
            sex = sex.equals("null") ? "" : sex.trim();
            // Only the number 1 means online; a missing key falls back to 0, so offline.
            online = json.optInt("online", 0) == 1;
            from = json.optString("from", "");
            living = json.optString("living", "");

            distance = json.optString("distance", "");
            distance = distance.equals("null") ? "" : distance.trim();

            json.optJSONArray("speak");

            JSONArray courseArray = json.optJSONArray("tutorRelation");
            if (courseArray != null) {
                list = new ArrayList<Course>();
                // One Course is added per array index, so the list length always equals the array
                // length.
                for (int i = 0; i < courseArray.length(); i++) {
                    Course course = new Course().parse(courseArray.optJSONObject(i));
                    list.add(course);

                }
            }

            JSONArray learningArray = json.optJSONArray("teach");
            if (learningArray != null) {
                teach = new ArrayList<Lang>();
                int learningArrayLength = learningArray.length();
                for (int i = 0; i < learningArrayLength; i++) {
                    Lang lang = new Lang();
                    lang.parse(learningArray.optJSONObject(i));
                    teach.add(lang);
                }
            }





        }
        return this;
    }

    @Override
    public Tutor clone() {
        Tutor tutor = null;
        try {
            tutor = (Tutor) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return tutor;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in Tutor(Parcel)
        dest.writeString(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.faceFile);
        dest.writeString(this.age);
        dest.writeString(this.status);
        dest.writeString(this.note);
        dest.writeString(this.sex);
        dest.writeString(this.from);
        dest.writeInt(this.online ? 1 : 0);
        dest.writeString(this.distance);
        dest.writeString(this.living);
        dest.writeList(this.teach);
    }

    public static final Parcelable.Creator<Tutor> CREATOR = new Parcelable.Creator<Tutor>() {
        @Override
        public Tutor createFromParcel(Parcel source) {
            return new Tutor(source);
        }

        @Override
        public Tutor[] newArray(int size) {
            return new Tutor[size];
        }
    };
}
