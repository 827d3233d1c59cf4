/*
 * Reports whether an update exists and whether it is forced, parsed from JSON and passed between
 * components as a Parcelable.
 */
package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class UpdateInfo implements IApiData, Parcelable {

    public boolean hasNew = false;

    public boolean isForce = false;

    public UpdateInfo() {
    }

    /**
     * Reads the two flags as ints in the order writeToParcel writes them: hasNew, then isForce,
     * with 1 meaning true.
     */
    private UpdateInfo(Parcel in) {
        this.hasNew = in.readInt() == 1;
        this.isForce = in.readInt() == 1;
    }

    /**
     * hasNew is read as a JSON boolean, while isForce is true only for the number 1; missing keys
     * or a null json keep both false.
     */
    @Override
    public UpdateInfo parse(JSONObject json) {
        if (json != null) {
            hasNew = json.optBoolean("hasNew", false);
            isForce = json.optInt("isForce", 0) == 1;
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.hasNew ? 1 : 0);
        dest.writeInt(this.isForce ? 1 : 0);
    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
