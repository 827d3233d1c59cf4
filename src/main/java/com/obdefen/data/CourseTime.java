/*
 * One hourly slot, made of a date, a weekday, an hour and a status.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class CourseTime implements IApiData {
	
	/**
	 * 时间
	 */
	public String date;
	/**
	 * 周几
	 */
	public int week;		
	/**
	 * 整点时间
	 */
	public int hour;
	
	/**
	 * 课程状态, 默认 0
	 */
	public int status;
	
	

	@Override
	public CourseTime parse(JSONObject json) {
		if(json != null) {
			// parse never sets date. week and hour become -1 when missing, and status defaults to
			// 0.
			this.week = json.optInt("week", -1);
			this.hour = json.optInt("hour", -1);
			this.status = json.optInt("status", 0);
		}
		return this;
	}

}
