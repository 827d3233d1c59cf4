/*
 * Parcelable id-and-name pair. CREATOR rebuilds it through the private constructor, which reads id
 * and then name in exactly the order writeToParcel writes them, so any new field must go at the
 * same position in both.
 */
package com.obdefen.db.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Cost implements Parcelable {

    public int id;
    public String name;

    public Cost() {
    }

    private Cost(Parcel source) {
        id = source.readInt();
        name = source.readString();
    }

    public static final Parcelable.Creator<Cost> CREATOR = new Parcelable.Creator<Cost>() {

        @Override
        public Cost[] newArray(int size) {
            return new Cost[size];
        }

        @Override
        public Cost createFromParcel(Parcel source) {
            return new Cost(source);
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
