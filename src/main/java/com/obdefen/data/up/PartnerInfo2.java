/*
 * Maps a partner's full profile, found under the nested "user" object of a response, into public
 * fields. It reads the same set as PartnerInfo plus major, hobby, mother tongue, school, video
 * address, chat user name and a tutor display flag. parse returns this and leaves the instance
 * untouched when "user" is missing. Lists of spoken and learned languages are built from Language
 * entries, and clone gives a shallow copy that shares them.
 */
package com.obdefen.data.up;

import com.obdefen.api.data.IApiData;
import com.obdefen.data.Language;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartnerInfo2 implements IApiData, Cloneable, Serializable {

	private static final long serialVersionUID = 5880937276266747910L;
	
	/** 搭档的用户信息--ID */
	public String id;
	/** 搭档的用户信息--用户昵称 */
	public String nickname;
	/** 搭档的用户信息--用户头像路径 */
	public String facefile;
	/** 搭档的用户信息--用户年龄 */
	public String ages;
	/** 搭档的用户信息--用户的激活状态 */
	public int activationstatus;
	/** 搭档的用户信息--是否是教师 */
	public String tutorstatus;
	/** 搭档的用户信息--状态 */
	public String status;
	/** 搭档的用户信息--语言能力 */
	public ArrayList<Language> speak;
	/** 搭档的用户信息--语言能力(学习) */
	public ArrayList<Language> learning;
	/** 搭档的用户信息--能教授的语言 */
	public String teach;
	/** 搭档的用户信息--语言能力-备注 */
	public String note;
	/** 搭档的用户信息--期望收入 */
	public String pay;
	/** 搭档的用户信息--大陆地区 */
	public String unite;
	/** 搭档的用户信息--接受授课要求(备注) */
	public String tutornote;
	/** 搭档的用户信息--性别 */
	public String sex;
	/** 搭档的用户信息--时区 */
	public String timezone;
	/** 搭档的用户信息--来自 */
	public String from;
	/** 搭档的用户信息--居住地 */
	public String living;
	/** 搭档的用户信息--专业 */
	public String major;
	/** 搭档的用户信息--爱好 */
	public String hobby;
	/** 搭档的用户信息--本国语言 */
	public String mothertongue;
	/** 搭档的用户信息--跟登录用户的距离 */
	public String distance;
	/** 搭档的用户信息--是否在线 */
	public String online;
	/** 搭档的用户信息--用户浏览量 */
	public String userBrowse;
	/** 搭档的用户信息--用户合作数 */
	public String userPartner;
	/** 搭档的用户信息--视频的网络路径 */
	public String videoUrl;
	/** 搭档的用户信息--环信聊天ID */
	public String hxusername;
	
	/** 搭档的用户信息--是否有教师信息 */
	public int isTutorShow;
	
	/**
	 * School text, read from the "school" key of the "user" object.
	 */
	public String school;
	
	@Override
	public IApiData parse(JSONObject json) {
		if (json != null) {
			// Unlike PartnerInfo, the profile sits one level down, under "user", so passing a list
			// element directly leaves the fields unset.
			JSONObject object = json.optJSONObject("user");
			if (object != null) {
				id = object.optString("id");
				nickname = object.optString("nickname");
				facefile = object.optString("facefile");
				// Age is read from "age", not "ages"; the value 9999 is replaced by an empty
				// string.
				ages = object.optString("age");
				if (ages.equals("9999")) {
					ages = "";
				}
				// optInt gives 0 when activationstatus is absent or cannot be read as a number.
				activationstatus = object.optInt("activationstatus");
				tutorstatus = object.optString("tutorstatus");
				status = object.optString("status");
				
				JSONObject tutor = object.optJSONObject("tutor");
				// isTutorShow is set only when a nested "tutor" object exists, and is 0 if that
				// object lacks the flag. Otherwise the earlier value stays, which is 0 on a new
				// instance.
				if(tutor != null)
					isTutorShow = tutor.optInt("isTutorShow", 0);
				
				// The video address comes from the "partnerVideoUrl" key, not from "videointrourl"
				// as in UserTutor.
				videoUrl = object.optString("partnerVideoUrl");
				
				JSONArray array = object.optJSONArray("speak");
				// Each language list is replaced only when its array is present; a missing array
				// keeps whatever list the instance already held.
				if(array != null) {
					speak = new ArrayList<Language>();
					for(int i = 0; i < array.length(); i ++) {
						Language userSpeak = new Language().parse(array.optJSONObject(i));
						speak.add(userSpeak);
					}
				}
				
				JSONArray array1 = object.optJSONArray("learning");
				if(array1 != null) {
					learning = new ArrayList<Language>();
					for(int i = 0; i < array1.length(); i ++) {
						Language userLearn = new Language().parse(array1.optJSONObject(i));
						learning.add(userLearn);
					}
				}
				
				teach = object.optString("teach");
				note = object.optString("note");
				pay = object.optString("pay");
				unite = object.optString("unite");
				tutornote = object.optString("tutornote");
				sex = object.optString("sex");
				timezone = object.optString("timezone");
				from = object.optString("from");
				living = object.optString("living");
				distance = object.optString("distance");
				online = object.optString("online");
				userBrowse = object.optString("userBrowse");
				userPartner = object.optString("userPartner");
				hxusername = object.optString("hxusername");
				
				major = object.optString("major");
				hobby = object.optString("hobby");
				mothertongue = object.optString("mothertongue");
				school = object.optString("school");
			}
		}
		return this;
	}
	
	@Override
	public PartnerInfo2 clone() {
		PartnerInfo2 cloneObj = null;  
        try {
            // This is a shallow copy: the speak and learning lists are the same objects in both
            // instances.
            cloneObj = (PartnerInfo2) super.clone();  
        } catch (CloneNotSupportedException e) {  
            e.printStackTrace();
        }  
        return cloneObj;
	}

}
