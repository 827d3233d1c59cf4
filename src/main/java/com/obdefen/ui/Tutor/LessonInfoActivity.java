/*
 * Shows one tutor lesson: the name, hourly pay and note passed in the launching Intent, a five-day
 * WeekView of the tutor's free hours, and a button that opens a chat. onCreate reads the extras,
 * then initdata asks app/tutor/detail.json for the tutor with the passed id. Its callback stores
 * the chat target (user id, nickname, hx username) and turns each free time into a one-hour event
 * in the shared events list. The WeekView pulls those events month by month through onMonthChange,
 * and notifyDatasetChanged makes it ask again once the request has filled the list.
 */
package com.obdefen.ui.Tutor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.FreeTime;
import com.obdefen.data.UserHxInfo;
import com.obdefen.data.UserTutor;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.account.AccountsActivity;
import com.obdefen.ui.chat.ChatActivity;
import com.obdefen.util.AppResUtil;
import com.obdefen.util.PublicUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LessonInfoActivity extends AppCompatActivity implements MonthLoader.MonthChangeListener{

    private Toolbar mToolbar;
    private TextView tvlesson;
    private TextView tvpay;
    private TextView tvnote;
    private FrameLayout vClickRelation;
    private DBUtils mDbUtils;
    private ApiClient mApiClient;
    private WeekView mWeekView;
    /**
     * Every free-hour event built from the detail response; onMonthChange filters this list per
     * month, and only initdata's callback adds to it.
     */
    private List<WeekViewEvent> events=new ArrayList<>();
    /**
     * FreeTime entries copied from the response; addAll appends, so a second successful load would
     * add the same slots again.
     */
    private ArrayList<FreeTime> timelist;
    private UserTutor mUserInfo;
    /**
     * Chat target filled by the detail response; these stay null until it succeeds, which is what
     * the click handler's userid check relies on.
     */
    private String hxid;
    private String hxname;
    private String userid;
    /**
     * Lesson id from the Intent, sent as the id parameter of the detail request and passed on to
     * the chat.
     */
    private String id=null;
    /**
     * Extra passed through unchanged to ChatActivity.showSingle.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_info);
        mApiClient = ApiClient.getInstance(this);
        timelist=new ArrayList<>();
        Intent intent=getIntent();
        String lesson=intent.getStringExtra("lesson");
        String pay=intent.getStringExtra("pay");
        String note=intent.getStringExtra("note");
        id=intent.getStringExtra("id");
        url=intent.getStringExtra("url");
        mToolbar= (Toolbar) findViewById(R.id.course_info_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts the detail request; the calendar events and chat fields are filled only when its
        // callback runs.
        initdata();
        tvlesson= (TextView) findViewById(R.id.tv_lesson_info_name);
        tvpay= (TextView) findViewById(R.id.tv_lesson_info_pay);
        tvnote= (TextView) findViewById(R.id.tv_tutor_info_my_notes);
        vClickRelation = (FrameLayout) findViewById(R.id.lay_lesson_info_relation);
        vClickRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in account is needed for chat; otherwise the else branch opens the
                // login screen.
                if (AccountManager.getInstance(LessonInfoActivity.this).checkLogin()) {
                    // The chat needs the tutor that the detail request loads.
                    if (userid == null) {
                        return;
                    }
                    UserHxInfo mUserHxInfo=new UserHxInfo();
                    mUserHxInfo.id=userid;
                    mUserHxInfo.nickname=hxname;
                    mUserHxInfo.hxUsername=hxid;
                    // Chat mode 0 is used when the logged-in account is the tutor itself, and 2
                    // otherwise.
                    if ((AccountManager.getInstance( LessonInfoActivity.this).getAccount().id).equals(mUserHxInfo.id)){
                        ChatActivity.showSingle( LessonInfoActivity.this, mUserHxInfo,0,id,url);
                    }else {
                        ChatActivity.showSingle( LessonInfoActivity.this, mUserHxInfo,2,id,url);
                    }
                }else {
                    AccountsActivity.showLogin( LessonInfoActivity.this);
                }
            }
        });
        tvlesson.setText(lesson);
        // Pay text is the raw extra followed by a fixed unit, e.g. "80" shows as "80RMB/H".
        tvpay.setText(pay+"RMB/H");
        // The note is appended directly after the localized label string, with no separator added.
        tvnote.setText(getResources().getString(R.string.ppc_tutor_info_course_note)+note);
        mWeekView = (WeekView)findViewById(R.id.lesson_weekView);
        // The week view has infinite scrolling horizontally. We have to provide the events of a
        // month every time the month changes on the week view.
        mWeekView.setMonthChangeListener(this);
        // Set number of visible days in a week.
        mWeekView.setNumberOfVisibleDays(5);
        // false keeps the full abbreviated weekday name in the day headers rather than only its
        // first letter.
        setupDateTimeInterpreter(false);
        // Sizes are converted from density-independent units to pixels for this screen before
        // being handed to the WeekView; 2dp becomes 4 pixels on a screen with density 2.0.
        int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, this.getResources().getDisplayMetrics());
        mWeekView.setColumnGap(dpAsPixels);
        // 10sp also follows the user's font scale; the same pixel size is used for axis text and
        // event text.
        int fontSize10=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,10.0f, this.getResources().getDisplayMetrics());
        mWeekView.setTextSize(fontSize10);
        mWeekView.setEventTextSize(fontSize10);
    }
    /**
     * Installs the labels WeekView draws for day headers and hour rows; shortDate picks a
     * one-letter weekday.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                // With an English default locale, a Wednesday, 7 March gives "Wed" and " 3/7",
                // which combine to "WED 3/7".
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" M/d", Locale.getDefault());
                // Take the first char of the week day name as its short form.
                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                return  weekday.toUpperCase() + format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // Converts 0–23 to a 12-hour label: 0 gives "12 AM", 9 gives "9 AM", 12 gives "12
                // PM" and 15 gives "3 PM".
                return hour > 11 ? (hour == 12 ? 12 : hour - 12) + " PM" : (hour == 0 ? "12 AM" : hour + " AM");
            }
        });
    }
    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        List<WeekViewEvent> matchedEvents = new ArrayList<WeekViewEvent>();
        for (WeekViewEvent event : events) {
            if (eventMatches(event, newYear, newMonth)) {
                matchedEvents.add(event);
            }
        }
        return matchedEvents;
    }
    private boolean eventMatches(WeekViewEvent event, int year, int month) {
        // month is compared as month - 1 because Calendar.MONTH counts January as 0; a call with
        // month 3 matches events whose Calendar month is 2, March.
        return (event.getStartTime().get(Calendar.YEAR) == year && event.getStartTime().get(Calendar.MONTH) == month - 1) || (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }
    /**
     * Requests the tutor detail for id and, on success, records the chat target and builds one
     * calendar event per free slot.
     */
    public void initdata() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        mApiClient.invoke("app/tutor/detail.json", params, UserTutor.class, new ApiCompleteListener<UserTutor>() {
            @Override
            public void onComplete(String api, UserTutor data) {
                mUserInfo = data;
                hxid=data.hxusername;
                hxname=data.nickname;
                userid=data.id;
                timelist.addAll(data.timelist);
                for (int i=0;i<timelist.size();i++){
                    FreeTime freeTime=timelist.get(i);
                    // Each slot starts from the current time and overwrites hour, minute, day,
                    // month and year; seconds and milliseconds keep the current clock's values.
                    Calendar time=Calendar.getInstance();
                    time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(freeTime.getHour()));
                    time.set(Calendar.MINUTE, 0);
                    time.set(Calendar.DAY_OF_MONTH,Integer.parseInt(freeTime.getDay()));
                    // The month text goes into Calendar.MONTH unchanged, so it is read as 0-based:
                    // "2" gives March. Any field that is not a plain integer makes parseInt throw
                    // NumberFormatException inside this callback.
                    time.set(Calendar.MONTH,Integer.parseInt(freeTime.getMonth()));
                    time.set(Calendar.YEAR,Integer.parseInt(freeTime.getYear()));
                    Calendar endTime = (Calendar) time.clone();
                    // Every slot becomes a one-hour block, e.g. hour "14" gives 14:00 to 15:00.
                    endTime.add(Calendar.HOUR, 1);
                    // All events share id 1 and an empty title; only their times tell them apart.
                    WeekViewEvent event = new WeekViewEvent(1,"",time, endTime);
                    event.setColor(getResources().getColor(R.color.event_color_02));
                    events.add(event);
                }
                // Makes the WeekView call onMonthChange again for its months, now that events is
                // filled.
                mWeekView.notifyDatasetChanged();
            }

            // On a failure the calendar stays empty, and the chat target fields stay null.
            @Override
            public void onException(String api, Exception e) {
                PublicUtil.showToast(LessonInfoActivity.this, getString(R.string.ppc_conection_wrong));
            }

            @Override
            public void onApiError(String api, ApiError error) {
                // The server error code is mapped to a localized message.
                PublicUtil.showToast(LessonInfoActivity.this, AppResUtil.getApiErrorMsg(LessonInfoActivity.this, error.getErrorCode()));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow in the toolbar acts like the back button and counts as handled; other items
        // go to the default handling.
        boolean add = true;
        if (item.getItemId() == android.R.id.home) {
            add = true;
            onBackPressed();
        } else {
            add = super.onOptionsItemSelected(item);
        }
        return add;
    }
}
