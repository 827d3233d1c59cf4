/*
 * Turns a JSON object keyed by weekday "1" to "7" into a list of FreeTime entries, each holding
 * one day and its time strings. parse, addTimeByDay and the Parcel constructor fill the shared
 * list. sort keeps days and times in order after every change. toJSONString writes the list back
 * in the form parse reads. Lookups scan the list and return the first entry whose day matches.
 */
package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeTimes implements IApiData, Parcelable {
	/**
	 * Holds at most one entry per day when filled only through addTimeByDay; parse appends, so a
	 * second parse call can add a second entry for a day.
	 */
	public List<FreeTime> list = new ArrayList<FreeTime>();
	@Override
	public FreeTimes parse(JSONObject json) {
		if(json != null){
			// Key order from JSONObject is not fixed, which is why sort runs after the loop.
			Iterator<String> keys = json.keys();
			while(keys.hasNext()){
				String key = keys.next();
				// Keys other than "1" to "7" are skipped, and so are days whose array is missing
				// or empty.
				if(checkDayOfWeek(key)){
					JSONArray optJSONArray = json.optJSONArray(key);
					if(optJSONArray != null && optJSONArray.length() > 0){
						FreeTime e = new FreeTime();
						e.setDay(key);
						for (int i = 0; i < optJSONArray.length(); i++) {
							e.getTimes().add(optJSONArray.optString(i));
						}
						list.add(e);
					}
				}
			}
			sort();
		}
		return this;
	}
	
	public static final Creator<FreeTimes> CREATOR = new Creator<FreeTimes>() {
		
		@Override
		public FreeTimes[] newArray(int size) {
			return new FreeTimes[size];
		}
		
		@Override
		public FreeTimes createFromParcel(Parcel source) {
			return new FreeTimes(source);
		}
	};

	private FreeTimes(Parcel parcel) {
		parcel.readList(list, FreeTimes.class.getClassLoader());
	}

	public FreeTimes(){}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(list);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Days from "1" to "7", and each day's times in ascending order.
	 */
	public void sort() {
		if(list == null){
			return;
		}
		Collections.sort(list, new Comparator<FreeTime>() {
			@Override
			public int compare(FreeTime lhs, FreeTime rhs) {
				// Days are single-character strings, so string order matches numeric order: "2"
				// before "5".
				return lhs.getDay().compareTo(rhs.getDay());
			}
		});
		for (FreeTime time : list) {
			Collections.sort(time.getTimes());
		}
	}

	public void addTimeByDay(String day, String time) {
		if(TextUtils.isEmpty(day) || TextUtils.isEmpty(time)){
			return;
		}
		// A day outside "1" to "7" gets no new entry, so the time is dropped.
		FreeTime freeTime = getTimeByDay(day);
		if(freeTime == null && checkDayOfWeek(day)){
			freeTime = new FreeTime();
			freeTime.setDay(day);
			list.add(freeTime);
		}
		// A time already present for that day is not added twice, and the list is re-sorted only
		// when something was added.
		if(freeTime != null && !freeTime.getTimes().contains(time)){
			freeTime.getTimes().add(time);
			sort();
		}
	}

	/**
	 * Whether the day has at least one time.
	 */
	public boolean hasTime(String day) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			FreeTime forN = list.get(i);
			if (forN.getDay().equals(day) && !forN.getTimes().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public FreeTime getTimeByDay(String day) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			FreeTime forN = list.get(i);
			// Returns the first entry for the day, or null when none exists.
			if (forN.getDay().equals(day)) {
				return forN;
			}
		}
		return null;
	}

	public String toJSONString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		// The same form parse reads, e.g. {"1":["05:00-11:30"],"3":["20:00-21:00"]}. Days
		// without times are left out.
		for (FreeTime time : list) {
			if (!time.getTimes().isEmpty()) {
				// A length above 1 means an entry follows the opening brace, so a comma is needed
				// first.
				if (builder.length() > 1) {
					builder.append(",");
				}
				builder.append(JSONObject.quote(time.getDay())).append(":").append(new JSONArray(time.getTimes()));
			}
		}
		builder.append("}");
		return builder.toString();
	}

	private boolean checkDayOfWeek(String value){
		switch (value) {
		case "1":
		case "2":
		case "3":
		case "4":
		case "5":
		case "6":
		case "7":
			return true;

		default:
			return false;
		}
	}
}
