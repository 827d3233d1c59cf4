package com.obdefen.db.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable id-and-name pair whose public fields are set directly after the empty constructor.
 * CREATOR rebuilds the object through the private constructor, which reads id and then name as
 * writeToParcel wrote them.
 */
public class Province implements Parcelable {

    public int id;
    public String name;

    public Province() {
    }

    private Province(Parcel source) {
        id = source.readInt();
        name = source.readString();
    }

    public static final Parcelable.Creator<Province> CREATOR = new Parcelable.Creator<Province>() {

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }

        @Override
        public Province createFromParcel(Parcel source) {
            return new Province(source);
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
