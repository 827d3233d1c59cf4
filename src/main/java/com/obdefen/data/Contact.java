/*
 * Models one contact parsed from JSON, with getter and setter pairs over public fields, a shallow
 * clone and conversion to UserHxInfo. parse cleans the optional text fields so that none of them
 * is null or holds the literal text "null". id and nickname are stored as read.
 */
package com.obdefen.data;

import android.text.TextUtils;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class Contact implements IApiData, Cloneable {

	public String id;
	public String nickname;
	public String faceFile;
	public String note;
	public String timezone;
	public int tutorStatus;
	public int online;
	/**
	 * members for HX related configs
	 */
	public String hxUsername;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFaceFile() {
		return faceFile;
	}

	public void setFaceFile(String faceFile) {
		this.faceFile = faceFile;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public int getTutorStatus() {
		return tutorStatus;
	}

	public void setTutorStatus(int tutorStatus) {
		this.tutorStatus = tutorStatus;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getHxUsername() {
		return hxUsername;
	}

	public void setHxUsername(String hxUsername) {
		this.hxUsername = hxUsername;
	}

	@Override
	public Contact parse(JSONObject json) {
		if (json != null) {
			id = json.optString("id");
			nickname = json.optString("nickname");
			faceFile = json.optString("facefile");
			// Empty text or the literal "null" becomes "", and any other text is trimmed. The same
			// rule is applied below to note, timezone and hxUsername.
			faceFile = !TextUtils.isEmpty(faceFile) && !faceFile.equals("null") ? faceFile.trim() : "";
			note = json.optString("note");
			note = !TextUtils.isEmpty(note) && !note.equals("null") ? note.trim() : "";
			timezone = json.optString("timezone");
			timezone = !TextUtils.isEmpty(timezone) && !timezone.equals("null") ? timezone.trim() : "";
			// Both int fields become -1 when the key is missing or not numeric.
			tutorStatus = json.optInt("tutorstatus", -1);
			online = json.optInt("online", -1);
			hxUsername = json.optString("hxusername");
			hxUsername = !TextUtils.isEmpty(hxUsername) && !hxUsername.equals("null") ? hxUsername.trim() : "";
		}
		return this;
	}

	/**
	 * Object.clone copies the fields one by one. All of them are strings or ints, so the copy
	 * shares no mutable state. Because the class implements Cloneable, the catch branch is not
	 * reached and the result is not null.
	 */
	@Override
	public Contact clone() {
		Contact cloneObj = null;
		try {
			cloneObj = (Contact) super.clone();
		} catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return cloneObj;
	}

	/**
	 * The UserHxInfo constructor decides which fields of this contact it copies.
	 */
	public UserHxInfo toUserHxInfo() {
		return new UserHxInfo(this);
	}
}
