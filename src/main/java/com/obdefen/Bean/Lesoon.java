/*
 * LitePal model (it extends DataSupport) that stores four strings: a course id, course, pay and
 * note. Pay and Course are public fields and also have accessors, so either form writes the same
 * value.
 */
package com.obdefen.Bean;

import org.litepal.crud.DataSupport;

public class Lesoon extends DataSupport {


    private String courseid;

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String Pay;

    public String getPay() {
        return Pay;
    }

    public void setPay(String pay) {
        Pay = pay;
    }

    public String getCourse() {
        return Course;
    }

    public void setCourse(String course) {
        Course = course;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String Course;
    private String Note;
}
