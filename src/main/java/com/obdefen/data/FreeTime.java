/*
 * Serializable, so it can be put into an Intent or Bundle. Its fields are strings with getters and
 * setters, and times is a list created together with the object.
 */
package com.obdefen.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 空闲时间. 导师的时段用 year/month/day/hour; 在 FreeTimes 中 day 为星期 ("1" 周一 .. "7" 周日),
 * times 为这一天的时间段, 如 "05:00-11:30".
 */
public class FreeTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private String year;
	private String month;
	private String day;
	private String hour;
	/**
	 * getTimes hands out this same list, so callers add and remove entries on it directly; it
	 * starts empty rather than null and has no setter.
	 */
	private ArrayList<String> times = new ArrayList<String>();

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public List<String> getTimes() {
		return times;
	}
}
