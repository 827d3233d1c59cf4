/*
 * Lets the user pick a weekday and a start and end time snapped to the hour or half hour, and
 * returns them to the calling activity. Choosing an item in the pop window sets the day label and
 * a day code in data, "1" for the first list entry up to "7" for the last. Each picker's listener
 * forces its minute to 0 or 30 and records a zero-padded "HH:MM" string in time1 or time2. The
 * update button fills in any value still unset, puts the results in the "day" and "time" extras,
 * sets RESULT_OK and finishes.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prirovio.partner.R;
import com.obdefen.data.UserInfo;
import com.obdefen.ui.time.SingleChoicePopWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择时间
 * */
public class TimeDataActivity extends Activity  implements View.OnClickListener {
    private List<String> mSingleDataList;
    private SingleChoicePopWindow mSingleChoicePopWindow;
    private Context mContext;
    private UserInfo mUserInfo;
    private TextView mDataBtn;
    private  Button mUpdateBtn;
    private TimePicker mTimePicker;
    private TimePicker mTimePicker2;
    private View mRootView;

    private String time1;
    private String time2;
    /**
     * Day code sent back as the "day" extra; it stays null until the pop window OK listener or the
     * update button's default sets it.
     */
    private String data;

    private boolean isChange = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_timepiker);
        // Touching outside the window does not finish the activity, so a result is produced only
        // through the update button path.
        this.setFinishOnTouchOutside(false);
        mDataBtn = (TextView)findViewById(R.id.ppc_time_choose_data);
        mUpdateBtn = (Button)findViewById(R.id.ppc_time_update_btn);
        mTimePicker = (TimePicker)findViewById(R.id.mTimPicker);
        mTimePicker2 = (TimePicker)findViewById(R.id.mTimPicker2);
        mRootView =findViewById(R.id.rootView);
        mUserInfo = new UserInfo();

        mDataBtn.setOnClickListener(this);
        mUpdateBtn.setOnClickListener(this);

        mSingleDataList = new ArrayList<String>();
        mSingleDataList.add(getString(R.string.ppc_data_monday));
        mSingleDataList.add(getString(R.string.ppc_data_tuesday));
        mSingleDataList.add(getString(R.string.ppc_data_wednesday));
        mSingleDataList.add(getString(R.string.ppc_data_thursday));
        mSingleDataList.add(getString(R.string.ppc_data_friday));
        mSingleDataList.add(getString(R.string.ppc_data_saturday));
        mSingleDataList.add(getString(R.string.ppc_data_sunday));

        boolean[] booleans = new boolean[7*7];

        for(int i = 0; i < 7; i++){
        }
        initPopWindow(booleans);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(5);
        // The literal 00 is simply zero, so the start picker opens at 05:00.
        mTimePicker.setCurrentMinute(00);

        // Keeps the picker's inner fields from taking focus, so minutes change by stepping the
        // spinner rather than by typed input, which the snapping below relies on.
        mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                //用户选择好时间以后所做的处理
                //天时0-23
                if (minute == 1||minute == 59) {
                    mTimePicker.setCurrentMinute(30);
                    // The hour is read back from the picker after the minute reset and padded to
                    // two digits when below 10.
                    if(mTimePicker.getCurrentHour()<10){
                        time1 = "0"+mTimePicker.getCurrentHour()+":30";
                    }else {
                        time1 = mTimePicker.getCurrentHour()+":30";
                    }
                }
                // A one-step move away from 30 lands on 29 or 31 and is snapped back to 0, for
                // example 14:31 becomes 14:00 with time1 "14:00".
                if (minute == 31||minute == 29) {
                    mTimePicker.setCurrentMinute(0);
                    if(mTimePicker.getCurrentHour()<10){
                        time1 = "0"+mTimePicker.getCurrentHour()+":00";
                    }else {
                        time1 = mTimePicker.getCurrentHour()+":00";
                    }
                }
                // Values already on 0 or 30 are formatted straight from the callback arguments:
                // hour 9 with minute 30 gives "09:30" and hour 14 with minute 0 gives "14:00".
                if (minute == 0||minute == 30) {
                    time1 = (hourOfDay<10 ? "0" : "")+hourOfDay+(minute == 0 ? ":00" : ":30");
                }
            }
        });


        mTimePicker2.setIs24HourView(true);
        mTimePicker2.setCurrentHour(11);
        // The end picker opens at 11:00.
        mTimePicker2.setCurrentMinute(00);
        mTimePicker2.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        mTimePicker2.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Applies the same snapping as the start picker, recording the result in time2
                // instead of time1.
                if (minute == 1||minute == 59) {
                    mTimePicker2.setCurrentMinute(30);
                    if(mTimePicker2.getCurrentHour()<10){
                        time2 = "0"+mTimePicker2.getCurrentHour()+":30";
                    }else {
                        time2 =  mTimePicker2.getCurrentHour()+":30";
                    }

                }
                if (minute == 31||minute == 29) {
                    mTimePicker2.setCurrentMinute(0);
                    if(mTimePicker2.getCurrentHour()<10){
                        time2 = "0"+mTimePicker2.getCurrentHour()+":00";
                    }else {
                        time2 =  mTimePicker2.getCurrentHour()+":00";
                    }

                }
                if (minute == 0||minute == 30) {
                    time2 = (hourOfDay<10 ? "0" : "")+hourOfDay+(minute == 0 ? ":00" : ":30");
                }

            }
        });


    }

    /**
     * 单项选择
     * */
    public void initPopWindow(boolean[] booleans) {
        mSingleChoicePopWindow = new SingleChoicePopWindow(this,mRootView,
                mSingleDataList);
        //点击事件
        mSingleChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position maps to a one-based day code, so index 0 sends "1" and index 6
                // sends "7", while the label shows the list entry at that position.
                int index = mSingleChoicePopWindow.getSelectItem();
                switch (index) {
                    case 0:
                        mDataBtn.setText(mSingleDataList.get(index));
                        data = "1";
                        break;
                    case 1:
                        mDataBtn.setText(mSingleDataList.get(index));
                        data = "2";
                        break;
                    case 2:
                        mDataBtn.setText(mSingleDataList.get(index));
                        data = "3";
                        break;
                    case 3:
                        mDataBtn.setText(mSingleDataList.get(index));
                        data = "4";
                        break;
                    case 4:
                        mDataBtn.setText(mSingleDataList.get(index));
                        data = "5";
                        break;
                    case 5:
                        mDataBtn.setText(mSingleDataList.get(index));
                        data = "6";
                        break;
                    case 6:
                        mDataBtn.setText(mSingleDataList.get(index));
                        data = "7";
                        break;
                }
            }
        });
    }

    private Calendar add(final long baseMillis, final int field, final int value) {
        return null;
    }

    /* 单选 */
    public void showSingleChoiceWindow() {
        // 显示窗口
        mSingleChoicePopWindow.show(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ppc_time_choose_data:
                showSingleChoiceWindow();
                break;
            case R.id.ppc_time_update_btn:
                String dataStr = mDataBtn.getText().toString();
                // The prompt text still showing means no day was chosen, so the code of the first
                // list entry, "1", is used; otherwise data keeps the code set by the pop window.
                if(getString(R.string.ppc_timepicker_choose_data).equals(dataStr)){
                    data = "1";
                }

                // time1 stays null when the start picker never changed, so it is built from the
                // picker's current hour with ":00", for example "05:00" for the untouched picker.
                if(TextUtils.isEmpty(time1)||("null").equals(time1)){
                    if(mTimePicker.getCurrentHour()>9){
                        time1 = mTimePicker.getCurrentHour()+":00";
                    }else {
                        time1 ="0"+ mTimePicker.getCurrentHour()+":00";
                    }

                }
                if(TextUtils.isEmpty(time2)||("null").equals(time2)){

                    // Hours above 9 are used as they are and smaller ones get a leading zero,
                    // matching the format the listeners produce.
                    if(mTimePicker2.getCurrentHour()>9){
                        time2 =mTimePicker2.getCurrentHour()+":00";
                    }else {
                        time2 ="0"+ mTimePicker2.getCurrentHour()+":00";
                    }
                }

                // The launching intent is reused as the result, so the caller receives it with
                // "day" and "time" added, for example "1" and "05:00-11:00" when nothing was
                // touched.
                Intent intent = getIntent();
                intent.putExtra("day",data);
                intent.putExtra("time",time1+"-"+time2);
                // The result must be set before finish so the caller's onActivityResult gets
                // RESULT_OK with these extras.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }

    }

}
