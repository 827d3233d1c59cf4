/*
 * Maps the nested "tutor" object of a response onto a teacher profile: plain text fields, spoken
 * and taught languages, education, courses, course reviews and free-time slots. parse fills
 * everything from that one object and returns this, so it can be chained after construction.
 * addAllC and addAll append another instance's courses or reviews to this one, and clearC and
 * clear empty those lists in place, which lets paged results be gathered into a single object.
 * clone gives a shallow copy whose lists are shared with the original.
 */
package com.obdefen.data;

import android.text.TextUtils;

import com.obdefen.api.data.IApiData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTutor implements IApiData, Cloneable, Serializable {

    private static final long serialVersionUID = 882169980899005445L;
    public String note;
    public String id;
    public String nickname;
    public String facefile;
    public String from;
    public String major;
    public String school;
    public String sex;
    public String living;
    public String age;
    public String studentCount;
    public String pay;
    public String unite;
    public String tutornote;
    public String birthday;
    public List<Lang> teach;
    /**
     * 学历信息
     */
    public ArrayList<Education> educations;

    /**
     * 用户说的语言列表
     */
    public ArrayList<Language> speak;
    public String hxusername;
    public String online;
    public String videointrourl;//老师视频介绍
    public String videoPath;//老师视频介绍
    public String tutorCreateTime;
    public String userBrowseTutor;
    public String avgLevel;
    public String tag;

    public ArrayList<Course> claslist;//课程列表
    /**
     * 老师课程学习评价
     */
    public ArrayList<ClassValues> classevalues;
    public ArrayList<FreeTime> timelist;

    @Override
    public UserTutor parse(JSONObject json) {
        if (json != null) {
            // Every field is read from the inner "tutor" object; when that object is absent,
            // nothing on this instance changes.
            JSONObject object = json.optJSONObject("tutor");
            if (object != null) {
                id = object.optString("id");
                note = object.optString("note");
                tutornote = object.optString("tutornote");
                nickname = object.optString("nickname");

                facefile = object.optString("facefile");
                // The value may arrive empty or as the literal text null; both become an empty
                // string, and any other value is trimmed.
                facefile = TextUtils.isEmpty(facefile) || facefile.equals("null") ? "" : facefile.trim();
                birthday = object.optString("birthday");
                from = object.optString("from");
                major = object.optString("major");
                school = object.optString("school");
                age = object.optString("age");
                // The value 9999 is replaced by an empty string, so callers never see it in age.
                if (age.equals("9999")) {
                    age = "";
                }
                living = object.optString("living");
                // videoPath and videointrourl, which is set near the end, both come from the same
                // "videointrourl" key.
                videoPath = object.optString("videointrourl");
                //老师浏览量，老师课程学习人数以及老师创建时间
                userBrowseTutor = object.optString("userBrowseTutor");
                studentCount = object.optString("studentCount");
                tutorCreateTime = object.optString("tutorCreateTime");
                tag = object.optString("tag", "");

                JSONArray array = object.optJSONArray("speak");
                // speak, teach, educations, claslist and classevalues are each replaced only when
                // their array is present. If a later parse lacks the key, the earlier list stays
                // on this instance.
                if (array != null) {
                    speak = new ArrayList<Language>();
                    for (int i = 0; i < array.length(); i++) {
                        Language userSpeak = new Language().parse(array.optJSONObject(i));
                        speak.add(userSpeak);
                    }
                }

                JSONArray learnArray = object.optJSONArray("teach");
                if (learnArray != null) {
                    teach = new ArrayList<>();
                    int n = learnArray.length();
                    for (int i = 0; i < n; i++) {
                        Lang lang = new Lang();
                        lang.parse(learnArray.optJSONObject(i));
                        teach.add(lang);
                    }
                }

                pay = object.optString("pay");
                unite = object.optString("unite");


                sex = object.optString("sex");
                // Uses the same normalisation as facefile: empty or null text gives an empty
                // string, and any other value is trimmed.
                sex = TextUtils.isEmpty(sex) || sex.equals("null") ? "" : sex.trim();
                online = object.optString("online");
                hxusername = object.optString("hxusername");

                JSONArray array1 = object.optJSONArray("educations");
                if (array1 != null) {
                    educations = new ArrayList<Education>();
                    for (int i = 0; i < array1.length(); i++) {
                        Education educat = (Education) new Education().parse(array1.optJSONObject(i));
                        educations.add(educat);
                    }
                }
                avgLevel = object.optString("avgLevel");
                // Courses come from the "tutorRelation" key, not from a key named after claslist.
                JSONArray array2 = object.optJSONArray("tutorRelation");
                if (array2 != null) {
                    claslist = new ArrayList<Course>();
                    for (int i = 0; i < array2.length(); i++) {
                        Course classDetail = new Course().parse(array2.optJSONObject(i));

                        claslist.add(classDetail);
                    }
                }
                JSONArray array3 = object.optJSONArray("classevalues");
                if (array3 != null) {
                    classevalues = new ArrayList<ClassValues>();
                    for (int i = 0; i < array3.length(); i++) {
                        ClassValues classValues = (ClassValues) new ClassValues().parse(array3.optJSONObject(i));

                        classevalues.add(classValues);
                    }
                }

                // Unlike the other lists, timelist is always replaced, so a response without free
                // time leaves it as an empty list rather than null.
                timelist = new ArrayList<FreeTime>();

                try {
                    // getJSONArray throws when "freetime" is missing or is not an array; the catch
                    // below then leaves timelist empty.
                    JSONArray timearr = object.getJSONArray("freetime");
                    if (timearr != null) {

                        for (int i = 0; i < timearr.length(); i++) {
                            // getJSONObject throws on an element that is not an object, which ends
                            // the loop. Slots added before it remain: two good slots followed by a
                            // bad one gives a list of two.
                            JSONObject timejson = timearr.getJSONObject(i);
                            FreeTime time= new FreeTime();
                            // Each slot keeps year, month, day and hour as text; a missing key
                            // gives an empty string.
                            time.setYear(timejson.optString("year"));
                            time.setMonth(timejson.optString("month"));
                            time.setDay(timejson.optString("day"));
                            time.setHour(timejson.optString("hour"));
                            timelist.add(time);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                videointrourl = object.optString("videointrourl");
            }

        }
        return this;
    }

    /**
     * Appends the other instance's courses after this one's existing courses, keeping their order.
     */
    public void addAllC(UserTutor users) {
        if (users != null) {
            if (claslist == null) {
                claslist = new ArrayList<Course>();
            }
            claslist.addAll(users.claslist);
        }
    }

    public void clearC() {
        if (claslist != null) {
            claslist.clear();
        }
    }

    /**
     * Appends the other instance's course reviews; claslist is handled separately by addAllC.
     */
    public void addAll(UserTutor users) {
        if (users != null) {
            if (classevalues == null) classevalues = new ArrayList<ClassValues>();
            classevalues.addAll(users.classevalues);
        }
    }

    public void clear() {
        // Empties classevalues in place; claslist is left alone and is emptied by clearC.
        if (classevalues != null) classevalues.clear();

    }

    @Override
    public UserTutor clone() {
        // Because the class implements Cloneable, super.clone does not throw, so the catch is not
        // reached and a copy is returned.
        UserTutor cloneObj = null;
        try {
            // Object.clone copies field references, so the copy shares its lists with this
            // instance, and adding to one list shows in the other.
            cloneObj = (UserTutor) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneObj;
    }

}
