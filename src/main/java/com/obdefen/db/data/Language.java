/*
 * Parcelable language entry that carries three fields through the parcel, id, name and level, in
 * the same order on both sides. Identity rests on id alone, so lists and sets treat entries with
 * the same id as one.
 */
package com.obdefen.db.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Language implements Parcelable {

    public int id;
    public String name;
    /**
     * 语言水平: 0 未设置, 1..N 对应 ppc_language_levels
     */
    public int level;

    public Language() {
    }

    private Language(Parcel source) {
        id = source.readInt();
        name = source.readString();
        level = source.readInt();
    }

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }

        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }
    };

    /**
     * 名称的第 index 个字符 (索引条用)
     */
    public char charAt(int index) {
        // Throws when name is null or the index is out of range.
        return name.charAt(index);
    }

    /**
     * 同一 id 即同一语言 (去重用)
     */
    @Override
    public boolean equals(Object o) {
        // Name and level are ignored, so the same language at two levels counts as equal; null or
        // any other type gives false.
        return o instanceof Language && ((Language) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id, so equal objects under equals always get equal hashes.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(level);
    }
}
