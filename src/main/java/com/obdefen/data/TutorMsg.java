package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import org.json.JSONObject;

public class TutorMsg implements IApiData {

    public String alertMsg;
    public String status;
    public Tutors tutor;
    public Student student;


    @Override
    public IApiData parse(JSONObject json) {
        if (json != null) {
            alertMsg = json.optString("alertMsg");
            status = json.optString("status");
            // id, userId, note, createtime, nickname and facefile are plain values of this item,
            // which Tutors and Student read themselves.
            tutor = new Tutors();
            tutor.parse(json);
            student = new Student();
            student.parse(json);


        }

        return this;
    }
}
