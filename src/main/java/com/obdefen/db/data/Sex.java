/*
 * Parcelable id-and-name pair. The order written in writeToParcel, int then string, is the order
 * the private constructor reads back, and any mismatch would scramble both values.
 */
package com.obdefen.db.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Sex implements Parcelable {

    public int id;
    public String name;

    public Sex() {
    }

    private Sex(Parcel source) {
        id = source.readInt();
        name = source.readString();
    }

    public static final Parcelable.Creator<Sex> CREATOR = new Parcelable.Creator<Sex>() {

        @Override
        public Sex[] newArray(int size) {
            return new Sex[size];
        }

        @Override
        public Sex createFromParcel(Parcel source) {
            return new Sex(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
