package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.io.Serializable;

import org.json.JSONObject;

public class Order implements IApiData,Serializable{

	/**
	 * Fixed so that serialized instances stay readable while the class's fields stay compatible.
	 */
	private static final long serialVersionUID = -7184871990768845802L;
	public String orderno;//订单号
	public String stuid;//上课学生id
	public String tutorid;//主管账号
	public String way;//教学方式
	public String waynum;//教学的级别
	public String begintime;//课开始的时间点
	public String opt;//操作者
	public String classno;//课程iso639-3码
	public String languageid;//教课语言
	public String duration;//上课时长
	public String price;//费用
	public String title;//主题
	public String facefile;//头像文件名
	public String nickname;//学生昵称
	public String dispid;//身份证
	public String ctime;//提交时间
	public String userid;//授课账号
	public String status;//订单状态
	public String classtype;//课程类型
	@Override
	public IApiData parse(JSONObject json) {
		if(json!=null){
			// Accepts both a bare order object and one wrapped as {"order":{...}}; the wrapped
			// form is unwrapped first.
			if(json.has("order"))
				json=json.optJSONObject("order");
			// If "order" exists but is not an object, json becomes null here and every field stays
			// null.
			if(json!=null){
				// Each missing key gives an empty string, because optString without a fallback
				// returns "".
				orderno=json.optString("orderno");
				stuid=json.optString("stuid");
				tutorid=json.optString("tutorid");
				way=json.optString("way");
				waynum=json.optString("waynum");
				begintime=json.optString("begintime");
				opt=json.optString("opt");
				classno=json.optString("classno");
				languageid=json.optString("languageid");
				duration=json.optString("duration");
				price=json.optString("price");
				title=json.optString("title");
				facefile=json.optString("facefile");
				nickname=json.optString("nickname");
				dispid=json.optString("dispid");
				ctime=json.optString("ctime");
				userid=json.optString("userid");
				status=json.optString("status");
				classtype=json.optString("classtype");
			}
		}
		return this;
	}

}
