/*
 * Lets a tutor mark one-hour free slots on a five-day calendar and submit them. events (what
 * WeekView draws) and freeTimes (what is submitted) are parallel lists: each slot is appended to
 * both and removed from both at the same index, so they must stay in step. Slots saved earlier in
 * the FreeDate table are reloaded in onCreate. Long-pressing empty space adds a slot, and
 * long-pressing an event removes it. Submitting replaces the FreeDate rows with the current slots,
 * serialises them as a JSON array and, depending on the "code" extra, posts them to the server or
 * opens BecomeTutorActivit.
 */
package com.obdefen.ui.Tutor;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.prirovio.partner.R;
import com.obdefen.Bean.FreeDate;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.FreeTime;
import com.obdefen.ui.Tutor.BecomeTutor.BecomeTutorActivit;
import com.roger.catloadinglibrary.CatLoadingView;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class TutorTimeActivity extends AppCompatActivity implements WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, View.OnClickListener {

    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    private WeekView mWeekView;
    private int mWeekViewType = TYPE_THREE_DAY_VIEW;

    /**
     * Launch extra that decides what submit does. "1" posts to the update API and finishes on
     * success, and "2" opens BecomeTutorActivit. Any other value only saves the slots locally.
     */
    private String code;

    private Toolbar mToolbar;
    private TextView mSubmitBtn;

    /**
     * Slots drawn by WeekView, index-aligned with freeTimes.
     */
    private List<WeekViewEvent> events;


    /**
     * Year, month, day and hour strings for each slot, where month is Calendar's 0-based value.
     * Index-aligned with events.
     */
    private ArrayList<FreeTime> freeTimes;
    private ApiClient mApiClient;


    private List<FreeDate> mDestList;

    /**
     * Created anew on each code "1" submit and dismissed in every API callback.
     */
    private CatLoadingView catLoadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_time);


        code = getIntent().getStringExtra("code");

        mWeekView = (WeekView) findViewById(R.id.tutor_weekView);
        mApiClient =  ApiClient.getInstance(this);
        mSubmitBtn = (TextView) findViewById(R.id.free_time_submit_toolbar);
        mSubmitBtn.setOnClickListener(this);


        mToolbar = (Toolbar) findViewById(R.id.freetime_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mWeekViewType = TYPE_WEEK_VIEW;
        // Five days are shown whatever value mWeekViewType holds.
        mWeekView.setNumberOfVisibleDays(5);

        // Lets change some dimensions to best fit the view.
        mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setEmptyViewLongPressListener(this);


        // Set up a date time interpreter to interpret how the date and time will be formatted in
        // the week view.
        setupDateTimeInterpreter(false);

        events = new ArrayList<>();
        freeTimes = new ArrayList<>();

        // Each stored row becomes a one-hour event at minute 0 of the stored hour. The month
        // string goes straight into Calendar.MONTH, so it must be 0-based, as onEmptyViewLongPress
        // stores it. Seconds and milliseconds keep the current time's values.
        mDestList = DataSupport.findAll(FreeDate.class);
        if (mDestList != null && mDestList.size() > 0) {
            for (int i = 0; i < mDestList.size(); i++) {
                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mDestList.get(i).getHour()));
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(mDestList.get(i).getDay()));
                startTime.set(Calendar.MONTH, Integer.parseInt(mDestList.get(i).getMonth()));
                startTime.set(Calendar.YEAR, Integer.parseInt(mDestList.get(i).getYear()));
                Calendar endTime = (Calendar) startTime.clone();
                endTime.add(Calendar.HOUR, 1);
                WeekViewEvent event = new WeekViewEvent(1, "", startTime, endTime);
                event.setColor(getResources().getColor(R.color.event_color_02));
                events.add(event);
                FreeTime time = new FreeTime();
                time.setYear(mDestList.get(i).getYear());
                time.setMonth(mDestList.get(i).getMonth());
                time.setDay(mDestList.get(i).getDay());
                time.setHour(mDestList.get(i).getHour());
                freeTimes.add(time);
            }
            // Redraws so that the reloaded slots are requested again through onMonthChange.
            mWeekView.notifyDatasetChanged();
        }
    }

    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" M/d", Locale.getDefault());

                // All android api level do not have a standard way of getting the first letter of
                // the week day name. Hence we get the first char programmatically.
                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                return weekday.toUpperCase() + format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // Twelve-hour labels: 0 gives "12 AM", 9 gives "9 AM", 12 gives "12 PM" and 13
                // gives "1 PM".
                return hour > 11 ? (hour == 12 ? 12 : hour - 12) + " PM" : (hour == 0 ? "12 AM" : hour + " AM");
            }
        });
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {

    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
        // Every event has id 1, so the pressed one is found by comparing toString text. The first
        // match is removed from both lists at the same index, which keeps them aligned.
        for (int i = 0; i < events.size(); i++){
            if (events.get(i).toString().equals(event.toString())){
                events.remove(i);
                freeTimes.remove(i);
                mWeekView.notifyDatasetChanged();
                break;
            }
        }
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {
        // startTime is the same Calendar object the view passed in, so clearing the minute also
        // changes time, and each added slot starts on the hour.
        Calendar startTime = time;
        startTime.set(Calendar.MINUTE, 0);
        Calendar endTime = (Calendar) startTime.clone();
        if (("" + time.get(Calendar.HOUR_OF_DAY)).equals("23")){
            endTime.add(Calendar.HOUR_OF_DAY, 1);
            endTime.add(Calendar.HOUR, 1);
        }else {
            endTime.add(Calendar.HOUR, 1);
        }
        WeekViewEvent event = new WeekViewEvent(1, "", startTime, endTime);
        event.setColor(getResources().getColor(R.color.event_color_02));
        events.add(event);
        mWeekView.notifyDatasetChanged();

        // The stored fields are read from time after its minute was cleared, using Calendar's
        // 0-based month and its 24-hour hour, so a press at 14:40 stores hour "14".
        FreeTime freeTime = new FreeTime();
        freeTime.setYear(String.valueOf(time.get(Calendar.YEAR)));
        freeTime.setMonth(String.valueOf(time.get(Calendar.MONTH)));
        freeTime.setDay(String.valueOf(time.get(Calendar.DAY_OF_MONTH)));
        freeTime.setHour(String.valueOf(time.get(Calendar.HOUR_OF_DAY)));
        freeTimes.add(freeTime);
    }



    public WeekView getWeekView() {
        return mWeekView;
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Builds a fresh list from events on every call, so slots added or removed since the last
        // call are reflected.
        List<WeekViewEvent> matchedEvents = new ArrayList<>();
        for (WeekViewEvent event : events) {
            if (eventMatches(event, newYear, newMonth)) {
                matchedEvents.add(event);
            }
        }
        return matchedEvents;
    }

    private boolean eventMatches(WeekViewEvent event, int year, int month) {
        // newMonth is compared after subtracting one, so it is treated as 1-based against
        // Calendar's 0-based MONTH. An event is included if its start or its end falls in that
        // month, so a slot that crosses a month boundary is returned for both months.
        return (event.getStartTime().get(Calendar.YEAR) == year && event.getStartTime().get(Calendar.MONTH) == month - 1) || (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.free_time_submit_toolbar:
                StringBuilder sbTime = new StringBuilder();
                sbTime.append("[");
                // Every FreeDate row is deleted before the current slots are saved, so afterwards
                // the table holds exactly freeTimes. This happens before the server call and
                // whether or not that call succeeds.
                DataSupport.deleteAll(FreeDate.class);
                for (int i = 0; i < freeTimes.size(); i++){
                    FreeDate freeTime = new FreeDate();
                    freeTime.setMonth(freeTimes.get(i).getMonth());
                    freeTime.setYear(freeTimes.get(i).getYear());
                    freeTime.setDay(freeTimes.get(i).getDay());
                    freeTime.setHour(freeTimes.get(i).getHour());
                    freeTime.save();
                }
                // The JSON is built from the re-read rows, one object per slot such as
                // {"year":"Y","month":"M","day":"D","hour":H}. hour is unquoted and the other
                // fields are strings, and month keeps Calendar's 0-based value. A comma goes
                // before every object except the first.
                mDestList = DataSupport.findAll(FreeDate.class);
                if (mDestList != null){
                    int len = mDestList.size();
                    for (int i = 0; i <len; i++){
                        FreeDate list = mDestList.get(i);
                        if (i > 0) {
                            sbTime.append(",");
                        }
                        sbTime.append("{\"year\":\"" + list.getYear() + "\",");
                        sbTime.append("\"month\":\"" + list.getMonth()+ "\",");
                        sbTime.append("\"day\":\"" + list.getDay()+ "\",");
                        sbTime.append("\"hour\":" + list.getHour()+ "}");
                    }
                }
                sbTime.append("]");
                final Map<String, String> params = new HashMap<>();
                // The request carries the signed-in account's id and the JSON array as a single
                // string.
                params.put("loginId", AccountManager.getInstance(this).getAccount().id);
                params.put("freetime",sbTime.toString());

                // With code "1", the loading view is dismissed on an exception, on an API error
                // and on success alike. The screen finishes only on success, so after a failure it
                // stays open and the user can submit again.
                if (code.equals("1")){
                    catLoadingView = new CatLoadingView();
                    catLoadingView.show(getSupportFragmentManager(), "");
                    mApiClient.invoke("app/tutoring/update.json", params, ApiStatus.class, new ApiCompleteListener<ApiStatus>() {
                        @Override
                        public void onException(String apiName, Exception e) {
                            catLoadingView.dismiss();
                        }

                        @Override
                        public void onApiError(String apiName, ApiError error) {
                            catLoadingView.dismiss();
                        }

                        @Override
                        public void onComplete(String apiName, ApiStatus data) {
                            catLoadingView.dismiss();
                            Toasty.success(TutorTimeActivity.this, getString(R.string.ppc_public_update_icon_success), Toast.LENGTH_SHORT, true).show();
                            finish();
                        }
                    });
                }else if (code.equals("2")){
                    // Code "2" skips the server call, so the slots are kept only in the FreeDate
                    // table.
                    startActivity(new Intent(this, BecomeTutorActivit.class));
                    finish();
                }

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: // 返回按钮
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
