/*
 * Holds four string fields for one course entry, read from JSON. It can be passed between Android
 * components either as a Parcelable or through Java serialization.
 */
package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdefen.api.data.IApiData;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 课时列表返回的课程时长和金额列表
 * 
 *
 */
public class Course implements IApiData, Parcelable, Serializable {
	
	private static final long serialVersionUID = 2546979828839737491L;
	public String course;
	public String pay;
	public String note;
	public String courseid;
	
	public Course() {}
	
	/**
	 * Reads fields in the order writeToParcel writes them: course, pay, note, courseid. Changing
	 * one order without the other would swap values.
	 */
	private Course(Parcel in) {
		this.course = in.readString();
		this.pay = in.readString();
		this.note = in.readString();
		this.courseid = in.readString();
	}
	
	@Override
	public Course parse(JSONObject json) {
		if(json != null) {
			// Two keys differ from the field names: note comes from "classNote" and courseid from
			// "courseId". A missing key gives an empty string.
			this.pay = json.optString("pay", "");
			this.course = json.optString("course", "");
			this.note = json.optString("classNote", "");
			this.courseid = json.optString("courseId");
		}
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(course);
		dest.writeString(pay);
		dest.writeString(note);
		dest.writeString(courseid);
	}
	
	
	/**
	 * Parcelable requires this creator, which rebuilds instances through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {

		@Override
		public Course createFromParcel(Parcel source) {
			return new Course(source);
		}

		@Override
		public Course[] newArray(int size) {
			return new Course[size];
		}
		
	};

}
