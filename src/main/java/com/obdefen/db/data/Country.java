/*
 * Parcelable id-and-name pair with an extra sortLetters field used for sorting. Only id and name
 * go through the parcel, in the same order on both sides, so a Country read back from a Parcel has
 * a null sortLetters until a caller sets it again.
 */
package com.obdefen.db.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable {

    public int id;
    public String name;

    private String sortLetters;

    public Country() {
    }

    private Country(Parcel source) {
        id = source.readInt();
        name = source.readString();
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }

        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }
    };

    /**
     * 拼音首字母 (A-Z 或 #), 只用于列表排序, 不写入 Parcel
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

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
