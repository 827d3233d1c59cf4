/*
 * Carries five string values with a getter and setter for each: language id, lesson id, fee, cost
 * and a credential description. Nothing is validated, so any value may be null until it is set.
 */
package com.obdefen.model.Tutor;

public class BecomeTutor {
   private String  langusge;//language id
    private String lesson;//lesson id
     private String fee;//老师费用
    private String cost;
    private String Credential; //证书描述

    public String getLangusge() {
        return langusge;
    }

    public void setLangusge(String langusge) {
        this.langusge = langusge;
    }

    public String getLesson() {
        return lesson;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCredential() {
        return Credential;
    }

    public void setCredential(String credential) {
        // The parameter name differs from the capitalised field only in case, so no this-prefix is
        // needed.
        Credential = credential;
    }
}
