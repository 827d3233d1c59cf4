/*
 * Parses a user-profile JSON response into a record much like UserInfo. Here speak and learning
 * are kept as lists of Language objects, and loc and pay are kept as strings. parse takes
 * "upstatus", "partners", "speak", "learning" and "loc" from the outer response object, and takes
 * the remaining fields from its nested "user" object. Text fields are normalized to "" or trimmed
 * values. The Parcel constructor and writeToParcel must match field for field in order. clone
 * gives a shallow copy.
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

public class UserInfo2 implements IApiData, Parcelable, Cloneable {

    private static final String TAG = UserInfo2.class.getSimpleName();

    public String hxUsername;
    /**
     * Comes from "upstatus" on the outer object; 0 when the key is absent.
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

    /**
     * A string taken from "loc" inside the user object. This is separate from locLon and locLat,
     * which come from the outer "loc" object.
     */
    public String loc;
    public String pay;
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
    public FreeTimes freeTime;

    /**
     * All three lists exist from construction and are only added to. Parsing twice into the same
     * instance repeats their entries.
     */
    public ArrayList<PartnerShow> partners = new ArrayList<>();
    public ArrayList<Language> speak = new ArrayList<>();
    public ArrayList<Language> learning = new ArrayList<>();
    public String locLon;
    public String locLat;

    @Override
    public UserInfo2 parse(JSONObject o) {
        do {
            if (o == null) {
                break;
            }
            Log.d(TAG + "[parse]", "^o^ -- User info - " + o.toString());
            JSONArray partnersJsonArray = o.optJSONArray("partners");
            // speak and learning are read from the outer response object, before o is reassigned,
            // not from the nested "user" object.
            JSONArray speakArray = o.optJSONArray("speak");
            JSONArray learningArray = o.optJSONArray("learning");
            JSONObject locObj = o.optJSONObject("loc");
            relationStatus = o.optInt("upstatus");
            // From here o is the nested user object. If it is absent, only relationStatus is set,
            // and partners, speak, learning and location stay empty.
            o = o.optJSONObject("user");
            if (o == null) {
                break;
            }
            id = o.optString("id");
            nickname = o.optString("nickname", "");
            // Normalizes the value: optString's "null" for a JSON null becomes "", as does an
            // empty value; anything else is trimmed.
            nickname = TextUtils.isEmpty(nickname) ? "" : nickname.equals("null") ? "" : nickname.trim();
            faceFile = o.optString("facefile", "");
            faceFile = TextUtils.isEmpty(faceFile) ? "" : faceFile.equals("null") ? "" : faceFile.trim();
            sex = o.optString("sex");
            sex = TextUtils.isEmpty(sex) ? "" : sex.equals("null") ? "" : sex.trim();
            ages = o.optString("ages");
            ages = TextUtils.isEmpty(ages) ? "" : ages.equals("null") ? "" : ages.trim();
            note = o.optString("note");
            note = TextUtils.isEmpty(note) ? "" : note.equals("null") ? "" : note.trim();
            // timezone, regTime, activationStatus and status are stored unnormalized, so they may
            // hold the text "null".
            timezone = o.optString("timezone");
            regTime = o.optString("regtime");
            birthday = o.optString("birthday");
            birthday = TextUtils.isEmpty(birthday) ? "" : birthday.equals("null") ? "" : birthday.trim();
            activationStatus = o.optString("activationstatus");
            tutorStatus = o.optInt("tutorstatus");
            status = o.optString("status");

            loc = o.optString("loc");
            // Same normalization as the other text fields; a JSON object stored under "loc" would
            // come back as its JSON text.
            loc = TextUtils.isEmpty(loc) ? "" : loc.equals("null") ? "" : loc.trim();
            pay = o.optString("pay");
            pay = TextUtils.isEmpty(pay) ? "" : pay.equals("null") ? "" : pay.trim();
            from = o.optString("from");
            from = TextUtils.isEmpty(from) ? "" : from.equals("null") ? "" : from.trim();
            living = o.optString("living");
            living = TextUtils.isEmpty(living) ? "" : living.equals("null") ? "" : living.trim();
            hobby = o.optString("hobby");
            // A TutorInfo is always created here; with no "tutor" object, its fields stay null.
            tutor = new TutorInfo().parse(o.optJSONObject("tutor"));
            online = o.optString("online");
            hxUsername = o.optString("hxusername");

            openPartner = o.optString("openPartner");
            openAlbum = o.optString("openAlbum");
            userBrowse = o.optString("userBrowse");
            userPartner = o.optString("userPartner");
            freeTime = new FreeTimes().parse(o.optJSONObject("freetime"));
            actDegree = o.optString("actdegree");

            if (partnersJsonArray != null) {
                for (int i = 0, len = partnersJsonArray.length(); i < len; i++) {
                    partners.add(new PartnerShow().parse(partnersJsonArray.optJSONObject(i)));
                }
            }
            if (speakArray != null) {
                for (int i = 0, len = speakArray.length(); i < len; i++) {
                    // A non-object element reaches Language.parse as null, and an entry is still
                    // added for it.
                    speak.add(new Language().parse(speakArray.optJSONObject(i)));
                }
            }
            if (learningArray != null) {
                for (int i = 0, len = learningArray.length(); i < len; i++) {
                    learning.add(new Language().parse(learningArray.optJSONObject(i)));
                }
            }
            if (locObj != null) {
                // Coordinates from "x" and "y" of the outer "loc" object; both stay null when that
                // object is absent.
                locLon = locObj.optString("x");
                locLat = locObj.optString("y");
            }
        } while (false);
        return this;
    }

    /**
     * Tutor details nested in the user object, with the same keys and Parcel layout as UserInfo's
     * TutorInfo.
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
         * Reads the fields in the same order writeToParcel writes them.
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
                // The cost field is filled from the "pay" key.
                cost = o.optString("pay");
                tutorNote = o.optString("tutornote");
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
     * A partner entry holding an id and a face file, one for each element of the outer "partners"
     * array.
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
                // The "" fallback covers only missing keys; a JSON null gives the text "null".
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
     * Reads each value at the position writeToParcel writes it. The three lists are appended into
     * the instances created by their field initializers.
     */
    private UserInfo2(Parcel in) {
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
        loc = in.readString();
        pay = in.readString();
        from = in.readString();
        living = in.readString();
        hobby = in.readString();
        tutor = in.readParcelable(TutorInfo.class.getClassLoader());
        online = in.readString();
        hxUsername = in.readString();
        openPartner = in.readString();
        openAlbum = in.readString();
        userBrowse = in.readString();
        userPartner = in.readString();
        freeTime = in.readParcelable(FreeTimes.class.getClassLoader());
        actDegree = in.readString();
        // Each list is read with this class's loader, which is used to look up the element types'
        // CREATOR fields.
        in.readList(partners, UserInfo2.class.getClassLoader());
        in.readList(speak, UserInfo2.class.getClassLoader());
        in.readList(learning, UserInfo2.class.getClassLoader());
        locLon = in.readString();
        locLat = in.readString();
    }

    public UserInfo2() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be added at the same position in the Parcel constructor, or
        // every later read shifts.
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
        dest.writeString(loc);
        dest.writeString(pay);
        dest.writeString(from);
        dest.writeString(living);
        dest.writeString(hobby);
        dest.writeParcelable(tutor, flags);
        dest.writeString(online);
        dest.writeString(hxUsername);
        dest.writeString(openPartner);
        dest.writeString(openAlbum);
        dest.writeString(userBrowse);
        dest.writeString(userPartner);
        dest.writeParcelable(freeTime, flags);
        dest.writeString(actDegree);
        // writeList writes each element's class and contents, so PartnerShow and Language entries
        // must be Parcelable or another type Parcel can write.
        dest.writeList(partners);
        dest.writeList(speak);
        dest.writeList(learning);
        dest.writeString(locLon);
        dest.writeString(locLat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR that Android uses to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Creator<UserInfo2> CREATOR = new Creator<UserInfo2>() {
        @Override
        public UserInfo2[] newArray(int size) {
            return new UserInfo2[size];
        }

        @Override
        public UserInfo2 createFromParcel(Parcel source) {
            return new UserInfo2(source);
        }
    };

    @Override
    public UserInfo2 clone() {
        UserInfo2 clone = null;
        try {
            clone = (UserInfo2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    public UserHxInfo toUserHxInfo() {
        // Calls the no-argument UserHxInfo constructor and passes no value from this object.
        return new UserHxInfo();
    }

}
