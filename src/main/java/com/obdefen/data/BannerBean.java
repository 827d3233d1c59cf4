package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

/**
 * Model class for banner image display, {@link BannerBean} contains image path
 * to display and the English and Chinese link urls
 *
 */
public class BannerBean implements IApiData, Cloneable, Parcelable {

    public String path;
    public String enUrl;
    public String cnURl;

    public BannerBean() {}

    /**
     * Constructor to create instance from {@link Parcel}
     * @param in the {@link Parcel} to create {@link BannerBean} instance
     */
    private BannerBean(Parcel in) {
        // The read order is enUrl, cnURl, path. It must match writeToParcel, or the three strings
        // land in the wrong fields.
        enUrl = in.readString();
        cnURl = in.readString();
        path = in.readString();
    }

    /**
     * Parse the {@link BannerBean} info from an image path from response returned
     * @param json for {@link BannerBean} image info
     * @return the {@link BannerBean} instance parsed from response
     */
    @Override
    public BannerBean parse(JSONObject json) {
        if(json != null) {
            // Missing keys become empty strings. A null json leaves every field as it was, which
            // is null on a new instance.
            enUrl = json.optString("englishurl", "");
            cnURl = json.optString("chineseurl", "");
            path = json.optString("imgurl", "");
        }
        return this;
    }

    /**
     * Clone a new {@link BannerBean} instance for same information
     * @return a shallow-copy {@link BannerBean} instance with same information
     */
    @Override
    public BannerBean clone() {
        BannerBean cloneObj = null;
        try {
            // A shallow copy is independent here because every field is an immutable String. The
            // catch is unreachable since the class is Cloneable.
            cloneObj = (BannerBean) super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cloneObj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Override to flat all fields into {@link Parcel}
     * @param dest {@link Parcel} to contains all fields
     * @param flags operations with the {@link Parcel}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor.
        dest.writeString(enUrl);
        dest.writeString(cnURl);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<BannerBean> CREATOR = new Parcelable.Creator<BannerBean>() {

        /**
         * Override to restore {@link BannerBean} from {@link Parcel} for each field
         * @param source a {@link Parcel} instance which holds basic information of current {link BannerBean}
         * @return the {@link BannerBean} instance restored from a {@link Parcel}
         */
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
