package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

/**
 * 学生
 * 
 */
public class Student implements IApiData {

	public String id;
	public String mobile;// 是否已验证 0否1是
	public String email;
	/**
	 * 学生的使用的昵称
	 */
	public String nickname;
	public String sex;// 性别 -1 or 0:秘密1:男 2:女 3:其他
	public String birthday;
	public String note;// 自我介绍
	public String status;// 8:激活 1:禁用 2:已修改 9:未审核 ...... 其它
	/**
	 * 头像
	 */
	public String facefile;
	/**
	 * 年龄
	 */
	public String ages;
	public String livingcountryid;// 现住地国家编号
	public String livingareaid;// 现住地地区编号
	public String livingcityid;// 现住地城市编号
	public String fromcountry;// 来自哪里
	public String fromarea;// 来自哪里
	public String fromcity;// 来自哪里
	public String regtime;// 注册时间
	public String partneropenstatus;// 搜索获取语伴列表状态 0 不显示； 1 显示
	public String albumopenstats;// 相册状态 0 不显示； 1 显示
	public String isTutor;// 是否是导师
	/** 会话 */
	public String speak;
	/** 想学 */
	public String learning;
	/** 语伴想教的内容及级别 */
	public String willteach;
	/** 联系方式 */
	public String contactinfo;
	/** 兴趣爱好 */
	public String hobby;
	/** 时区 */
	public String timezone;
	/** 用户是否在线 */
	public String userOnline;
	/** 客户是否是语伴 */
	public String userBrowse;
	/** 语伴是否是客户的合作 */
	public String userPartner;

	/**
	 * These display strings are never filled by parse.
	 */
	public String livingCountryString;
	public String livingAreaString;
	public String livingCityString;
	public String fromCountryString;
	public String fromAreaString;
	public String fromCityString;

	@Override
	public IApiData parse(JSONObject json) {
		if (json != null) {
			id = json.optString("id");
			nickname = json.optString("nickname");
			note = json.optString("note");
			facefile = json.optString("facefile");
			status = json.optString("status");
		}
		return this;
	}

}
