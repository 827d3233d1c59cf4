package com.obdefen.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语伴
 *
 */
public class Partner implements IApiData, Cloneable, Parcelable, Comparable<Partner> {
	

	/**
	 *  语伴ID
	 */
	public String id;
	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 头像URL
	 */
	public String faceFile;
	/**
	 * 年龄
	 */
	public String ages;
	/**
	 * 1:已激活2:是3:删除4:禁用
	 */
	public int activationStatus;
	/**
	 * 是否是导师 取值 -1 0 1
	 */
	public int tutorStatus;
	/**
	 * 用户类型1:是2:否3:No such account 
	 */
	public String status;
	/**
	 * 会话
	 */
	public List<Lang> speaks;
	/**
	 * 想学
	 */
	public List<Lang> learns;
	/**
	 * 语伴想教的内容及级别
	 */
	public String teach;
	/**
	 * 个人对语伴的留言
	 */
	public String note;
	/**
	 * 语伴(教学)收费
	 */
	public String cost;
	/**
	 * 客户端与语伴之间的关系1:合作2:推荐
	 */
	public String unite;
	/**
	 * 导师的语伴介绍(注册页面填写)
	 */
	public String tutorNote;
	/**
	 * 性别
	 */
	public String sex;
	/**
	 * 时区
	 */
	public String timezone;
	/**
	 * 从那(国家城市等)来
	 */
	public String from;
	/**
	 * 现居住在(国家城市等)
	 */
	public String living;
	/**
	 * 与客户端用户的距离
	 */
	public String distance;
	/**
	 * 语伴是否在线
	 */
	public boolean online;
	/**
	 * 客户是否是语伴
	 */
	public String browses;
	/**
	 * 语伴是否是客户的合作
	 */
	public String partners;
	/**
	 * 语伴母语
	 */
	public String monther;
	/**
	 * 0未生效 1生效
	 */
	public int isTutorShow;
    
	
	/**
	 * Not set by parse or by the Parcel constructor; only setPinyin fills it.
	 */
	private String pinyin;
	
    public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}




	@Override
	public Partner parse(JSONObject json) {
		if(json != null){
			id = json.optString("id", "");
			nickname = json.optString("nickname", "");
			faceFile = json.optString("facefile", "");
			// A JSON null comes back as the text "null", so it becomes an empty string; other
			// values are trimmed.
			faceFile = faceFile.equals("null") ? "" : faceFile.trim();// 空字符串的处理
			ages = json.optString("age", "");
			ages = ages.equals("null") ? "" : ages.trim();// 空字符串的处理
			// An age of exactly "9999" is also cleared to an empty string.
			ages = ages.equals("9999") ? "" : ages;
			// -1 marks a missing key for both status integers.
			activationStatus = json.optInt("activationstatus", -1);
			tutorStatus = json.optInt("tutorstatus", -1);
			status = json.optString("status", "");
			teach = json.optString("teach", "");
			note = json.optString("note", "");
			cost = json.optString("pay", "");
			unite = json.optString("unite", "");
			tutorNote = json.optString("tutornote", "");
			sex = json.optString("sex", "");
			sex = sex.equals("null") ? "" : sex.trim();// 空字符串的处理
			timezone = json.optString("timezone", "");
			from = json.optString("from", "");
			from = from.equals("null") ? "" : from.trim();// 空字符串的处理
			living = json.optString("living", "");
			living = living.equals("null") ? "" : living.trim();// 空字符串的处理
			distance = json.optString("distance", "");
			distance = distance.equals("null") ? "" : distance.trim();// 空字符串的处理
			// Only the value 1 counts as online.
			online = json.optInt("online", 0) == 1;
			browses = json.optString("userBrowse", "");
			partners = json.optString("userPartner", "");
			monther = json.optString("mothertongue", "");
			// isTutorShow changes only when a "tutor" object is present, and otherwise keeps its
			// earlier value (0 for a new object).
			JSONObject tutor = json.optJSONObject("tutor");
			if(tutor != null){
				isTutorShow = tutor.optInt("isTutorShow",0);
			}
			JSONArray speak = json.optJSONArray("speak");
			// speaks stays null when the key is missing; an array element that is not an object
			// still adds a Lang whose parse got null.
			if(speak != null){
				speaks = new ArrayList<Lang>();
				int n = speak.length();
				for(int i = 0; i < n; i++){
					Lang lang = new Lang();
					lang.parse(speak.optJSONObject(i));
					speaks.add(lang);
				}
			}
			JSONArray learning = json.optJSONArray("learning");
			if(learning != null){
				learns = new ArrayList<Lang>();
				int n = learning.length();
				for(int i = 0; i < n; i++){
					Lang lang = new Lang();
					lang.parse(learning.optJSONObject(i));
					learns.add(lang);
				}
			}
		}
		return this;
	}
	
	@Override
	public Partner clone(){
		Partner partner = null;
		try {
			// Shallow copy: the clone shares the same speaks and learns lists as the original.
			partner = (Partner) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return partner;
	}
	
	public static final Creator<Partner> CREATOR = new Creator<Partner>() {
		
		@Override
		public Partner[] newArray(int size) {
			return new Partner[size];
		}
		
		@Override
		public Partner createFromParcel(Parcel source) {
			return new Partner(source);
		}
	};

	private Partner(Parcel parcel){
		id = parcel.readString();
		nickname = parcel.readString();
		faceFile = parcel.readString();
		ages = parcel.readString();
		activationStatus = parcel.readInt();
		tutorStatus = parcel.readInt();
		status = parcel.readString();
		// readList fills an existing list, so each list is created before it is read.
		speaks = new ArrayList<>();
		// Field order must match writeToParcel exactly, or every later value is read into the
		// wrong field.
		parcel.readList(speaks, Partner.class.getClassLoader());
		learns = new ArrayList<>();
		parcel.readList(learns, Partner.class.getClassLoader());
		teach = parcel.readString();
		note = parcel.readString();
		cost = parcel.readString();
		unite = parcel.readString();
		tutorNote = parcel.readString();
		sex = parcel.readString();
		timezone = parcel.readString();
		from = parcel.readString();
		living = parcel.readString();
		distance = parcel.readString();
		online = parcel.readInt() == 1;
		isTutorShow = parcel.readInt();
		browses = parcel.readString();
		partners = parcel.readString();
		monther = parcel.readString();
	}
	
	public Partner() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes one value per field except pinyin, so an unparcelled Partner has a null pinyin
		// until setPinyin is called.
		dest.writeString(id);
		dest.writeString(nickname);
		dest.writeString(faceFile);
		dest.writeString(ages);
		dest.writeInt(activationStatus);
		dest.writeInt(tutorStatus);
		dest.writeString(status);
		dest.writeList(speaks);
		dest.writeList(learns);
		dest.writeString(teach);
		dest.writeString(note);
		dest.writeString(cost);
		dest.writeString(unite);
		dest.writeString(tutorNote);
		dest.writeString(sex);
		dest.writeString(timezone);
		dest.writeString(from);
		dest.writeString(living);
		dest.writeString(distance);
		dest.writeInt(online ? 1 : 0);
		// same order as the Parcel constructor reads
		dest.writeInt(isTutorShow);
		dest.writeString(browses);
		dest.writeString(partners);
		dest.writeString(monther);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int compareTo(@NonNull Partner another) {
		// Compares the pinyin strings character by character over the shorter length. A
		// prefix sorts before the longer string: "li" comes before "lin".
		char[] selfChars = getPinyin().toCharArray();
		char[] otherChars = another.getPinyin().toCharArray();
		// len is the shorter length, so the loop never indexes past either array.
		int len = selfChars.length > otherChars.length ? otherChars.length : selfChars.length;
		for (int i = 0; i < len; i++) {
			int selfValue = selfChars[i];
			int otherValue = otherChars[i];
			// Characters compare by their numeric value: with "wang" and "wu", index 1 holds 'a'
			// (97) and 'u' (117), so the result is -1.
			if (selfValue < otherValue) {
				return -1;
			}
			if (selfValue > otherValue) {
				return 1;
			}
		}
		if (selfChars.length == otherChars.length) {
			return 0;
		}
		return selfChars.length < otherChars.length ? -1 : 1;
	}

}
