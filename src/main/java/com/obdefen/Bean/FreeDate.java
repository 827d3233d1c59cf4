/*
 * Holds one chosen slot as four strings with plain getters and setters. Because it extends
 * LitePal's DataSupport, each instance can be saved as one row of its own table, with the four
 * fields as its columns.
 */
package com.obdefen.Bean;

import org.litepal.crud.DataSupport;

/**
 * 成为导师时选的空闲时段 (一小时), 本地保存
 */
public class FreeDate extends DataSupport {

    private String year;
    private String month;
    private String day;
    private String hour;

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
}
