/*
 * Turns a JSON user-profile response into a flat, mutable record with two nested record types, and
 * carries that record between Android components as a Parcelable. parse reads a few values from
 * the outer response object, then descends into its "user" object for the profile fields. Most
 * free-text fields are normalized so that missing values, JSON nulls and padding all end up as ""
 * or trimmed text. The Parcel constructor and writeToParcel must list fields in the same order and
 * with the same types, since a Parcel holds no field names. clone gives a shallow copy.
 */
package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo implements IApiData, Parcelable, Cloneable {

    private static final String TAG = UserInfo.class.getSimpleName();

    public String hxUsername;
    /**
     * Read from "upstatus" on the outer response object rather than the nested "user" object;
     * optInt yields 0 when the key is absent.
     */
    public int relationStatus;

    public String id;
    public String nickname;
    public String faceFile;
    public String sex;
    public String ages;
    public String note;
    public String timezone;
    public String regTime;
    public String birthday;
    /**
     * 2:未激活，0：小白   1:成年
     */
    public String activationStatus;
    /**
     * 1:后台设置老师  2:用户设置  3:无
     */
    public int tutorStatus;
    /**
     * 0:离线，1：在线，2：隐身 3:忙碌
     */
    public String status;
    public TutorInfo tutor;

    public String speak;
    public String learning;
    /**
     * 是否可以教别人
     */
    public String teach;
    public String cost;
    public String from;

    public String living;
    public String hobby;
    /**
     * 0 离线  1 在线
     */
    public String online;
    public String openPartner;
    public String openAlbum;
    /**
     * 0 可被别人看到 1 不可被别人看到
     */
    public String userBrowse;
    public String userPartner;
    public String actDegree;
    public String mothertongue;
    public String major;
    public String school;
    public FreeTimes freeTime;

    /**
     * Created at declaration so that both parse and the Parcel constructor can append to it
     * without a null check. parse adds to the list without clearing it, so parsing twice into one
     * instance repeats the entries.
     */
    public ArrayList<PartnerShow> partners = new ArrayList<>();
    /**
     * Taken from "x" and "y" of the outer "loc" object; both stay null when that object is absent.
     */
    public String locLon;
    public String locLat;

    @Override
    public UserInfo parse(JSONObject o) {
        do {
            if (o == null) {
                break;
            }
            Log.d(TAG + "[parse]", "^o^ -- User info - " + o.toString());
            JSONArray partnersJsonArray = o.optJSONArray("partners");
            JSONObject locObj = o.optJSONObject("loc");
            relationStatus = o.optInt("upstatus");
            // partners and loc were captured before this reassignment because o now points at the
            // nested object. When "user" is missing, only relationStatus has been set.
            o = o.optJSONObject("user");
            if (o == null) {
                break;
            }
            id = o.optString("id");
            nickname = o.optString("nickname", "");
            // Normalizes the value: optString returns the text "null" for a JSON null, and that
            // becomes "". Other text is trimmed, so " Ann " becomes "Ann". The "" fallback on the
            // previous line only covers a missing key.
            nickname = TextUtils.isEmpty(nickname) ? "" : nickname.equals("null") ? "" : nickname.trim();
            faceFile = o.optString("facefile", "");
            faceFile = TextUtils.isEmpty(faceFile) ? "" : faceFile.equals("null") ? "" : faceFile.trim();
            sex = o.optString("sex");
            sex = TextUtils.isEmpty(sex) ? "" : sex.equals("null") ? "" : sex.trim();
            ages = o.optString("ages");
            ages = TextUtils.isEmpty(ages) ? "" : ages.equals("null") ? "" : ages.trim();
            note = o.optString("note");
            note = TextUtils.isEmpty(note) ? "" : note.equals("null") ? "" : note.trim();
            timezone = o.optString("timezone");
            // Unlike the fields around it, timezone, regTime, activationStatus and status are
            // stored as optString returns them, so they can hold the text "null" or untrimmed
            // text.
            regTime = o.optString("regtime");
            birthday = o.optString("birthday");
            birthday = TextUtils.isEmpty(birthday) ? "" : birthday.equals("null") ? "" : birthday.trim();
            activationStatus = o.optString("activationstatus");
            // optInt returns 0 for a missing or non-numeric value, which is not one of the values
            // listed on the field.
            tutorStatus = o.optInt("tutorstatus");
            status = o.optString("status");

            // speak and learning come as arrays of languages; their codes are kept joined by "-"
            speak = lans(o, "speak");
            speak = TextUtils.isEmpty(speak) ? "" : speak.equals("null") ? "" : speak.trim();
            learning = lans(o, "learning");
            learning = TextUtils.isEmpty(learning) ? "" : learning.equals("null") ? "" : learning.trim();
            teach = o.optString("teach");
            teach = TextUtils.isEmpty(teach) ? "" : teach.equals("null") ? "" : teach.trim();
            cost = o.optString("pay");
            cost = TextUtils.isEmpty(cost) ? "" : cost.equals("null") ? "" : cost.trim();
            from = o.optString("from");
            from = TextUtils.isEmpty(from) ? "" : from.equals("null") ? "" : from.trim();
            living = o.optString("living");
            living = TextUtils.isEmpty(living) ? "" : living.equals("null") ? "" : living.trim();
            hobby = o.optString("hobby");
            // A TutorInfo is created even when "tutor" is absent; its parse then returns an
            // instance whose fields are all null, so tutor is non-null once the "user" object has
            // been found.
            tutor = new TutorInfo().parse(o.optJSONObject("tutor"));
            online = o.optString("online");
            hxUsername = o.optString("hxusername");

            openPartner = o.optString("openPartner");
            openAlbum = o.optString("openAlbum");
            userBrowse = o.optString("userBrowse");
            userPartner = o.optString("userPartner");
            freeTime = new FreeTimes().parse(o.optJSONObject("freetime"));
            actDegree = o.optString("actdegree");
            mothertongue = o.optString("mothertongue");
            school = o.optString("school");
            major = o.optString("major");
            hobby = o.optString("hobby");
            if (partnersJsonArray != null) {
                for (int i = 0, len = partnersJsonArray.length(); i < len; i++) {
                    // optJSONObject returns null for an element that is not an object;
                    // PartnerShow.parse then skips its body, so such an element still adds an
                    // entry, with a null id and faceFile.
                    partners.add(new PartnerShow().parse(partnersJsonArray.optJSONObject(i)));
                }
            }
            if (locObj != null) {
                locLon = locObj.optString("x");
                locLat = locObj.optString("y");
            }
        } while (false);
        return this;
    }

    /**
     * Joins the "lan" value of each array element with "-". For example,
     * [{"lan":"en"},{"lan":"fr"}] becomes "en-fr", and an empty array gives "".
     */
    private static String lans(JSONObject o, String key) {
        JSONArray array = o.optJSONArray(key);
        if (array == null) {
            // A value that is not an array is returned as optString gives it: a plain string stays
            // as is, and a missing key gives "".
            return o.optString(key);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                sb.append("-");
            }
            sb.append(array.optJSONObject(i).optString("lan"));
        }
        return sb.toString();
    }

    /**
     * The tutor details nested in the user object. They are filled by parse or rebuilt from a
     * Parcel through CREATOR.
     */
    public static class TutorInfo implements IApiData, Parcelable, Cloneable {

        public static final Creator<TutorInfo> CREATOR = new Creator<TutorInfo>() {

            @Override
            public TutorInfo[] newArray(final int size) {
                return new TutorInfo[size];
            }

            @Override
            public TutorInfo createFromParcel(final Parcel source) {
                return new TutorInfo(source);
            }
        };

        public String id;
        public String cost;
        public String tutorNote;
        public String unite;
        public String createTime;

        /**
         * Reads id, cost, tutorNote, unite, createTime in the order writeToParcel writes them.
         * Changing one side without the other misassigns every later value.
         */
        private TutorInfo(final Parcel in) {
            id = in.readString();
            cost = in.readString();
            tutorNote = in.readString();
            unite = in.readString();
            createTime = in.readString();
        }

        public TutorInfo() {
        }

        @Override
        public TutorInfo parse(final JSONObject o) {
            do {
                if (o == null) {
                    break;
                }
                id = o.optString("id");
                // The cost field is read from the "pay" key.
                cost = o.optString("pay");
                tutorNote = o.optString("tutornote");
                // Same normalization as the outer class: an empty value or the text "null" becomes
                // "", and anything else is trimmed.
                tutorNote = TextUtils.isEmpty(tutorNote) ? "" : tutorNote.equals("null") ? "" : tutorNote.trim();
                unite = o.optString("unite");
                createTime = o.optString("createtime");
            } while (false);
            return this;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(id);
            dest.writeString(cost);
            dest.writeString(tutorNote);
            dest.writeString(unite);
            dest.writeString(createTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public TutorInfo clone() {
            TutorInfo cloned = null;
            try {
                cloned = (TutorInfo) super.clone();
            } catch (final CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return cloned;
        }

    }

    /**
     * A short partner entry holding only an id and a face file, parsed from each element of the
     * outer "partners" array.
     */
    public static class PartnerShow implements IApiData, Parcelable, Cloneable {

        public static final Creator<PartnerShow> CREATOR = new Creator<PartnerShow>() {

            @Override
            public PartnerShow[] newArray(final int size) {
                return new PartnerShow[size];
            }

            @Override
            public PartnerShow createFromParcel(final Parcel source) {
                return new PartnerShow(source);
            }
        };

        public String id;
        public String faceFile;

        public PartnerShow() {
        }

        private PartnerShow(final Parcel in) {
            id = in.readString();
            faceFile = in.readString();
        }

        @Override
        public PartnerShow parse(final JSONObject o) {
            do {
                if (o == null) {
                    break;
                }
                // The "" fallback applies only when the key is missing; a JSON null still gives
                // the text "null". When o is null, both fields stay null.
                id = o.optString("id", "");
                faceFile = o.optString("facefile", "");
            } while (false);
            return this;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(id);
            dest.writeString(faceFile);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        protected PartnerShow clone() {
            PartnerShow cloned = null;
            try {
                cloned = (PartnerShow) super.clone();
            } catch (final CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return cloned;
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, starting with relationStatus.
     * hobby appears twice in both places, so the two sides stay in step.
     */
    private UserInfo(Parcel in) {
        relationStatus = in.readInt();
        id = in.readString();
        nickname = in.readString();
        faceFile = in.readString();
        sex = in.readString();
        ages = in.readString();
        note = in.readString();
        timezone = in.readString();
        regTime = in.readString();
        birthday = in.readString();
        activationStatus = in.readString();
        tutorStatus = in.readInt();
        status = in.readString();
        speak = in.readString();
        learning = in.readString();
        teach = in.readString();
        cost = in.readString();
        from = in.readString();
        living = in.readString();
        hobby = in.readString();
        // writeParcelable writes a null marker for a null tutor, so readParcelable returns null in
        // that case and a null tutor survives the round trip.
        tutor = in.readParcelable(TutorInfo.class.getClassLoader());
        online = in.readString();
        hxUsername = in.readString();
        openPartner = in.readString();
        openAlbum = in.readString();
        userBrowse = in.readString();
        userPartner = in.readString();
        freeTime = in.readParcelable(FreeTimes.class.getClassLoader());
        actDegree = in.readString();
        mothertongue = in.readString();
        major = in.readString();
        school = in.readString();
        hobby = in.readString();
        // Appends into the list created by the field initializer, which has already run. The class
        // loader lets the Parcel find PartnerShow's CREATOR for each element.
        in.readList(partners, UserInfo.class.getClassLoader());
        locLon = in.readString();
        locLat = in.readString();
    }

    public UserInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must keep the position of its matching read in the Parcel constructor; adding
        // a field means adding it at the same place on both sides.
        dest.writeInt(relationStatus);
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(faceFile);
        dest.writeString(sex);
        dest.writeString(ages);
        dest.writeString(note);
        dest.writeString(timezone);
        dest.writeString(regTime);
        dest.writeString(birthday);
        dest.writeString(activationStatus);
        dest.writeInt(tutorStatus);
        dest.writeString(status);
        dest.writeString(speak);
        dest.writeString(learning);
        dest.writeString(teach);
        dest.writeString(cost);
        dest.writeString(from);
        dest.writeString(living);
        dest.writeString(hobby);
        // Writes the tutor's class name followed by its own writeToParcel output, or a null marker
        // when tutor is null.
        dest.writeParcelable(tutor, flags);
        dest.writeString(online);
        dest.writeString(hxUsername);
        dest.writeString(openPartner);
        dest.writeString(openAlbum);
        dest.writeString(userBrowse);
        dest.writeString(userPartner);
        dest.writeParcelable(freeTime, flags);
        dest.writeString(actDegree);
        // Same order as the Parcel constructor reads
        dest.writeString(mothertongue);
        dest.writeString(major);
        dest.writeString(school);
        dest.writeString(hobby);
        // writeList writes each element through writeValue, so every PartnerShow is stored with
        // its class name and its own fields.
        dest.writeList(partners);
        dest.writeString(locLon);
        dest.writeString(locLat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires a public static field named CREATOR to rebuild instances from a Parcel.
     * Here it delegates to the private Parcel constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }

        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }
    };

    @Override
    public UserInfo clone() {
        UserInfo clone = null;
        try {
            clone = (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    public UserHxInfo toUserHxInfo() {
        // Hands this whole object to the UserHxInfo constructor.
        return new UserHxInfo(this);
    }

}
