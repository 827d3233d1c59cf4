package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Banner in PriroVio app, the banner contains a {@link BannerBean} list
 *
 */
public class Banner implements IApiData, Cloneable, Parcelable, Comparable<Banner> {
    /**
     * List of banner images to show
     */
    public List<BannerBean> banners;

    /**
     * banners stays null until parse finds a "pic" array or a Parcel fills it.
     */
    public Banner() {}

    /**
     * Constructor to create instance from {@link Parcel}
     * @param in the {@link Parcel} to create {@link Banner} instance
     */
    private Banner(Parcel in) {
        banners = new ArrayList<BannerBean>();
        // Banner's class loader unmarshals the BannerBean elements written by writeToParcel. A
        // null list comes back as an empty list, not null.
        in.readList(banners, Banner.class.getClassLoader());
    }

    /**
     * Parse the {@link Banner} info from response returned
     * @param json for {@link Banner} info
     * @return the {@link Banner} instance parsed from response
     */
    @Override
    public Banner parse(JSONObject json) {
        if(json != null) {
            // Without a "pic" array, banners keeps its previous value, which is null on a fresh
            // instance. With one, the list is replaced, not appended to.
            JSONArray speakArray = json.optJSONArray("pic");
            if(speakArray != null) {
                banners = new ArrayList<BannerBean>();
                for(int i=0,n=speakArray.length();i<n;i++) {
                    BannerBean ban = new BannerBean();
                    // A non-object entry yields a null JSONObject, so a BannerBean with all fields
                    // null is still added and indexes stay aligned with the array.
                    ban.parse(speakArray.optJSONObject(i));
                    banners.add(ban);
                }
            }
        }
        return this;
    }

    /**
     * Clone a new {@link Banner} instance for same information
     * @return a shallow-copy {@link Banner} instance with same information
     */
    @Override
    public Banner clone() {
        Banner cloneObj = null;
        try {
            // The clone shares the same banners list and BannerBean objects. The catch cannot run
            // because this class implements Cloneable.
            cloneObj = (Banner) super.clone();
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
        // Must stay in step with the Parcel constructor, which reads this list back.
        dest.writeList(banners);
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {

        /**
         * Override to restore {@link Banner} from {@link Parcel} for each field
         * @param source a {@link Parcel} instance which holds basic information of current {link Banner}
         * @return the {@link Banner} instance restored from a {@link Parcel}
         */
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    @Override
    public int compareTo(Banner banner) {
        return 0;
    }
}
