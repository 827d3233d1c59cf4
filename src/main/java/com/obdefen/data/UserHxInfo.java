/*
 * Carries the five chat identity fields of a user, taken from a UserInfo or a Contact, so they can
 * be passed between components as a Parcelable. Values are copied as they are, with no cleaning
 * step.
 */
package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHxInfo implements Parcelable {

    public String id;

    public String nickname;

    public String facefile;

    public String timezone;

    public String hxUsername;

    public UserHxInfo() {
    }

    /**
     * user must be non-null; its faceFile goes into facefile, and the other four fields keep their
     * names.
     */
    public UserHxInfo(UserInfo user) {
        this.id = user.id;
        this.nickname = user.nickname;
        this.facefile = user.faceFile;
        this.timezone = user.timezone;
        this.hxUsername = user.hxUsername;
    }

    /**
     * contact must be non-null; same field mapping as the UserInfo constructor.
     */
    public UserHxInfo(Contact contact) {
        this.id = contact.id;
        this.nickname = contact.nickname;
        this.facefile = contact.faceFile;
        this.timezone = contact.timezone;
        this.hxUsername = contact.hxUsername;
    }

    /**
     * Reads id, nickname, facefile, timezone and hxUsername in the order writeToParcel writes
     * them.
     */
    private UserHxInfo(Parcel in) {
        this.id = in.readString();
        this.nickname = in.readString();
        this.facefile = in.readString();
        this.timezone = in.readString();
        this.hxUsername = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.facefile);
        dest.writeString(this.timezone);
        dest.writeString(this.hxUsername);
    }

    public static final Parcelable.Creator<UserHxInfo> CREATOR = new Parcelable.Creator<UserHxInfo>() {
        @Override
        public UserHxInfo createFromParcel(Parcel source) {
            return new UserHxInfo(source);
        }

        @Override
        public UserHxInfo[] newArray(int size) {
            return new UserHxInfo[size];
        }
    };
}
