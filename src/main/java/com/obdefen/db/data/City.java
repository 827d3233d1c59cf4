/*
 * Id-and-name pair that Parcelable lets pass between Android components. writeToParcel and the
 * private Parcel constructor must use the same order, int id then string name, or the values come
 * back mixed up.
 */
package com.obdefen.db.data;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {

    public int id;
    public String name;

    public City() {
    }

    private City(Parcel source) {
        id = source.readInt();
        name = source.readString();
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }

        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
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
