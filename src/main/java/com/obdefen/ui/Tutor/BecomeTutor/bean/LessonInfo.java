/*
 * Carries one lesson's pay, course name, note and course id between screens, either as a
 * Parcelable through a Parcel or as a Serializable. writeToParcel and the private Parcel
 * constructor must handle the four fields in the same order.
 */
package com.obdefen.ui.Tutor.BecomeTutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LessonInfo implements Parcelable,Serializable {
    private String courseid;
    public String Pay,Course,Note;
    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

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

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as Pay, Course, Note, courseid. Reordering them or adding one here without
        // the same change in the Parcel constructor shifts values into the wrong fields.
        dest.writeString(Pay);
        dest.writeString(Course);
        dest.writeString(Note);
        dest.writeString(courseid);
    }


    /**
     * Android finds this field by name to rebuild LessonInfo objects and arrays from a Parcel.
     */
    public static final Creator<LessonInfo> CREATOR = new Creator<LessonInfo>() {
        public LessonInfo createFromParcel(Parcel parcel) {
            return new LessonInfo(parcel);
        }
        public LessonInfo[] newArray(int size) {
            return new LessonInfo[size];
        }
    };

    public LessonInfo(){

    }
    // Reads the fields in the order written by writeToParcel.
    private LessonInfo(Parcel in){
        Pay = in.readString();
        Course = in.readString();
        Note = in.readString();
        courseid = in.readString();
    }
}
