/*
 * Holds one user's account fields, filled from a server JSON object by parse or rebuilt from an
 * Android Parcel. parse maps JSON keys to fields and tidies the nickname, face file and age
 * values. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order and with the same types. checkValid reports whether the four credential fields are
 * present.
 */
package com.obdefen.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class Account implements IApiData, Parcelable {

    private static final String TAG = Account.class.getSimpleName();

    public String id;
    public String token;
    public String nickname;
    public String faceFile;
    public String hxUsername;
    public String hxPassword;
    public int activationStatus;
    public int tutorStatus;
    public String country;
    public String age;
    public String sex;
    public int isPartnerShow;
    public int isTutorShow;

    public Account() {
    }

    private Account(Parcel in) {
        id = in.readString();
        token = in.readString();
        nickname = in.readString();
        faceFile = in.readString();
        hxUsername = in.readString();
        hxPassword = in.readString();
        activationStatus = in.readInt();
        tutorStatus = in.readInt();
        country = in.readString();
        age = in.readString();
        sex = in.readString();
        isPartnerShow = in.readInt();
        isTutorShow = in.readInt();
    }

    @Override
    public Account parse(JSONObject object) {
        if (object != null) {
            Log.d(TAG + "[parse]", "^o^ -- Login account info - " + object.optString("loginId"));
            this.id = object.optString("loginId");
            this.token = object.optString("token");
            this.nickname = object.optString("nickname", "");
            // A JSON null comes back from optString as the text "null". Both that and "" become
            // "", and any other value is trimmed, so " abc " becomes "abc".
            this.nickname = !TextUtils.isEmpty(nickname)
                    && !nickname.equals("null") ? nickname.trim() : "";
            this.faceFile = object.optString("facefile");
            this.faceFile = !TextUtils.isEmpty(faceFile)
                    && !faceFile.equals("null") ? faceFile.trim() : "";
            this.hxUsername = object.optString("hxusername");
            this.hxPassword = object.optString("hxpassword");
            this.activationStatus = object.optInt("activationstatus", -1);
            this.tutorStatus = object.optInt("tutorstatus", -1);
            this.country = object.optString("from");
            this.age = object.optString("age");
            // An age of exactly "9999" is replaced by "", so it is handled the same as a missing
            // age.
            if(age.equals("9999"))
                this.age="";
            this.sex = object.optString("sex");
            this.isTutorShow = object.optInt("isTutorShow", -1);
            this.isPartnerShow = object.optInt("isPartnerShow", -1);
        }
        return this;
    }

    /**
     * True only when id, token, hxUsername and hxPassword are all non-empty. The profile and
     * status fields play no part, and AccountManager.checkLogin depends on this result.
     */
    public boolean checkValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(hxUsername) && !TextUtils.isEmpty(hxPassword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(token);
        dest.writeString(nickname);
        dest.writeString(faceFile);
        dest.writeString(hxUsername);
        dest.writeString(hxPassword);
        dest.writeInt(activationStatus);
        dest.writeInt(tutorStatus);
        dest.writeString(country);
        dest.writeString(age);
        dest.writeString(sex);
        dest.writeInt(isPartnerShow);
        dest.writeInt(isTutorShow);
    }

    /**
     * Android uses this public static field to rebuild Account objects. newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }

        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }
    };
}
