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
            tutor = new Tutors();
            tutor.parse(json.optJSONObject("id"));
            tutor.parse(json.optJSONObject("userId"));
            tutor.parse(json.optJSONObject("note"));
            tutor.parse(json.optJSONObject("createtime"));
            student = new Student();
            student.parse(json.optJSONObject("id"));
            student.parse(json.optJSONObject("nickname"));
            student.parse(json.optJSONObject("facefile"));
            student.parse(json.optJSONObject("status"));


        }

        return this;
    }
}
