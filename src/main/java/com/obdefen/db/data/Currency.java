/*
 * Parcelable id-and-name pair. describeContents returns 0 because no file descriptors are written,
 * and the private constructor reads id before name, just as writeToParcel writes them.
 */
package com.obdefen.db.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Currency implements Parcelable {

    /**
     * Both fields are public and are set directly after the no-argument constructor.
     */
    public int id;
    public String name;

    public Currency() {
    }

    private Currency(Parcel source) {
        id = source.readInt();
        name = source.readString();
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }

        @Override
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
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
