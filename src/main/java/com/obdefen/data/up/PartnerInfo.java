/*
 * Maps one partner's profile from the top-level fields of a JSON object, such as one element of a
 * list array, into public fields. Text values use optString, so missing keys become empty strings.
 * activationstatus uses optInt and becomes 0 when absent. The speak and learning arrays become
 * lists of Language entries. clone returns a shallow copy that shares those lists.
 */
package com.obdefen.data.up;

import com.obdefen.api.data.IApiData;
import com.obdefen.data.Language;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartnerInfo implements IApiData, Cloneable, Serializable {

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
	/**
	 * Place of residence, read as text from the "living" key.
	 */
	public String living;
	/** 搭档的用户信息--跟登录用户的距离 */
	public String distance;
	/** 搭档的用户信息--是否在线 */
	public String online;
	/** 搭档的用户信息--用户浏览量 */
	public String userBrowse;
	/** 搭档的用户信息--用户合作数 */
	public String userPartner;
	
	@Override
	public IApiData parse(JSONObject json) {
		if(json != null) {
			id = json.optString("id");
			nickname = json.optString("nickname");
			facefile = json.optString("facefile");
			// Age is read from the "ages" key as given, with no special value replaced, unlike
			// PartnerInfo2.
			ages = json.optString("ages");
			activationstatus = json.optInt("activationstatus");
			tutorstatus = json.optString("tutorstatus");
			status = json.optString("status");
			
			JSONArray array = json.optJSONArray("speak");
			// speak and learning are replaced only when their array is present, so an instance
			// parsed twice keeps its old list if the second object lacks the key.
			if(array != null) {
				speak = new ArrayList<Language>();
				for(int i = 0; i < array.length(); i ++) {
					Language userSpeak = new Language().parse(array.optJSONObject(i));
					speak.add(userSpeak);
				}
			}
			
			JSONArray array1 = json.optJSONArray("learning");
			if(array1 != null) {
				learning = new ArrayList<Language>();
				for(int i = 0; i < array1.length(); i ++) {
					Language userLearn = new Language().parse(array1.optJSONObject(i));
					learning.add(userLearn);
				}
			}
			
			// teach is kept as raw text here and is not parsed into a list.
			teach = json.optString("teach");
			note = json.optString("note");
			pay = json.optString("pay");
			unite = json.optString("unite");
			tutornote = json.optString("tutornote");
			sex = json.optString("sex");
			timezone = json.optString("timezone");
			from = json.optString("from");
			living = json.optString("living");
			distance = json.optString("distance");
			online = json.optString("online");
			userBrowse = json.optString("userBrowse");
			userPartner = json.optString("userPartner");
		}
		return this;
	}
	
	@Override
	public PartnerInfo clone() {
		PartnerInfo cloneObj = null;  
        try {
            // The copy shares the speak and learning lists with this instance, because
            // Object.clone copies only references.
            cloneObj = (PartnerInfo) super.clone();  
        } catch (CloneNotSupportedException e) {  
            e.printStackTrace();
        }  
        return cloneObj;
	}

}
