package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

/**
 * 语伴教学,语言以及水平
 *
 */
public class Lang implements IApiData, Cloneable, Parcelable {

	public String lan;//语言
	public String level;//级别
	public boolean isMotherTongue;//是否为母语
    
    
	@Override
	public Lang parse(JSONObject json) {
		if(json != null){
			lan = json.optString("lan","");
			level = json.optString("level","");
			int mTongue = json.optInt("ismothertongue",0);
			// Only the value 1 counts as mother tongue; a missing key or any other number gives
			// false.
			isMotherTongue = mTongue == 1 ? true : false;
		}
		return this;
	}
	
	@Override
	public Lang clone(){
		Lang lang = null;
		try {
			// Object.clone copies the fields shallowly, which is enough here because all three are
			// strings or a boolean.
			lang = (Lang) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return lang;
	}
	
	public static final Creator<Lang> CREATOR = new Creator<Lang>() {
		
		@Override
		public Lang[] newArray(int size) {
			return new Lang[size];
		}
		
		@Override
		public Lang createFromParcel(Parcel source) {
			return new Lang(source);
		}
	};

	private Lang(Parcel parcel){
		// Reads in the same order writeToParcel writes: lan, level, then the flag as an int.
		lan = parcel.readString();
		level = parcel.readString();
		isMotherTongue = parcel.readInt() == 1 ? true : false;
	}
	
	public Lang() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lan);
		dest.writeString(level);
		// The boolean is stored as 1 or 0 because it is written with writeInt.
		dest.writeInt(isMotherTongue ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}


}
