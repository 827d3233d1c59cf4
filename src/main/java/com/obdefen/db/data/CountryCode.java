/*
 * Holds one country dialing-code record (numeric id, English and Chinese names, and code) and lets
 * Android pass it between components in a Parcel. writeToParcel flattens the fields, and CREATOR
 * rebuilds an instance through the private Parcel constructor.
 */
package com.obdefen.db.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryCode implements Parcelable {

    public int id;
    public String nameEn;
    public String nameZh;
    public String code;

    /**
     * Reads the fields in the same order writeToParcel writes them: the int id, then nameEn,
     * nameZh and code. Reordering either side shifts the strings into the wrong fields.
     */
    private CountryCode(Parcel source) {
        id = source.readInt();
        nameEn = source.readString();
        nameZh = source.readString();
        code = source.readString();
    }

    public CountryCode() {
    }

    public static final Parcelable.Creator<CountryCode> CREATOR = new Parcelable.Creator<CountryCode>() {

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }

        @Override
        public CountryCode createFromParcel(Parcel source) {
            return new CountryCode(source);
        }
    };

    @Override
    public String toString() {
        // The code is shown with a leading plus. For example, code "86" with nameEn "China" gives
        // "CountryCode[+86]" followed by nameZh and then "(China)".
        return "CountryCode[+" + code + "]" + nameZh + "(" + nameEn + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nameEn);
        dest.writeString(nameZh);
        dest.writeString(code);
    }
}
