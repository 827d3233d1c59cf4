/*
 * Builds a weekday and time-range picker screen that writes its choice back onto its own update
 * button. The pop window lists the weekday labels, and its OK listener copies the chosen entry
 * onto mDataBtn. Each 24-hour TimePicker's change listener stores its value as unpadded
 * "hour:minute" text in time1 or time2, which stay null until that picker first changes. The
 * update button joins the day label, time1, "~" and time2 into its own text, using fixed defaults
 * for anything not yet chosen.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.ui.time.SingleChoicePopWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TestActivity extends Activity  implements View.OnClickListener {
    private List<String> mSingleDataList;
    private SingleChoicePopWindow mSingleChoicePopWindow;
    private Context mContext;
    private  Button mDataBtn;
    private  Button mUpdateBtn;
    private TimePicker mTimePicker;
    private TimePicker mTimePicker2;
    private View mRootView;

    private String time1;
    private String time2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timepiker);
        mDataBtn = (Button)findViewById(R.id.ppc_time_choose_data);
        mUpdateBtn = (Button)findViewById(R.id.ppc_time_update_btn);
        mTimePicker = (TimePicker)findViewById(R.id.mTimPicker);
        mTimePicker2 = (TimePicker)findViewById(R.id.mTimPicker2);
        mRootView =findViewById(R.id.rootView);

        mDataBtn.setOnClickListener(this);
        mUpdateBtn.setOnClickListener(this);

        mSingleDataList = new ArrayList<String>();
        mSingleDataList.add("星期一");
        mSingleDataList.add("星期二");
        mSingleDataList.add("星期三");
        mSingleDataList.add("星期四");
        mSingleDataList.add("星期五");
        mSingleDataList.add("星期六");
        mSingleDataList.add("星期日");

        boolean[] booleans = new boolean[7*5];

        for(int i = 0; i < 7; i++){
        }
        // Must run after mSingleDataList is filled and mRootView is found, because the pop window
        // constructor receives both.
        initPopWindow(booleans);
        mTimePicker.setIs24HourView(true);
        // The start picker opens at 5:20, which is also the fallback the update button uses for
        // time1 when this picker was never moved.
        mTimePicker.setCurrentHour(5);
        mTimePicker.setCurrentMinute(20);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                //用户选择好时间以后所做的处理
                //天时0-23
                Toast.makeText(TestActivity.this,"您设置的时间为：" + hourOfDay + ":" + minute,Toast.LENGTH_LONG).show();
                // No zero padding is applied, so hour 5 and minute 7 are stored as "5:7".
                time1 = hourOfDay+":"+minute;

            }
        });


        mTimePicker2.setIs24HourView(true);
        // The end picker opens at 11:5, the same value the update button falls back to when this
        // picker was never moved.
        mTimePicker2.setCurrentHour(11);
        mTimePicker2.setCurrentMinute(5);

        mTimePicker2.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Stored in the same unpadded form as time1, so 9:05 becomes "9:5".
                time2 = hourOfDay+":"+minute;

            }
        });


    }

    /**
     * 单项选择
     * */
    public void initPopWindow(boolean[] booleans) {
        mSingleChoicePopWindow = new SingleChoicePopWindow(this,mRootView,
                mSingleDataList);
        mSingleChoicePopWindow.setTitle("请选择日期");
        //点击事件
        mSingleChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case shows the list entry at the same index, so indexes 0 to 6 map
                // one-to-one to the seven labels; any index outside 0 to 6 matches no case and
                // leaves the button text unchanged.
                int index = mSingleChoicePopWindow.getSelectItem();
                switch (index) {
                    case 0:
                        mDataBtn.setText(mSingleDataList.get(index));
                        break;
                    case 1:
                        mDataBtn.setText(mSingleDataList.get(index));
                        break;
                    case 2:
                        mDataBtn.setText(mSingleDataList.get(index));
                        break;
                    case 3:
                        mDataBtn.setText(mSingleDataList.get(index));
                        break;
                    case 4:
                        mDataBtn.setText(mSingleDataList.get(index));
                        break;
                    case 5:
                        mDataBtn.setText(mSingleDataList.get(index));
                        break;
                    case 6:
                        mDataBtn.setText(mSingleDataList.get(index));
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
        // Both buttons share this listener, so the view id decides between opening the day list
        // and composing the summary.
        switch (v.getId()){
            case R.id.ppc_time_choose_data:
                showSingleChoiceWindow();
                break;
            case R.id.ppc_time_update_btn:
                String data = mDataBtn.getText().toString();
                // The button still showing the prompt string means no day was picked, so the first
                // list entry stands in.
                if(getString(R.string.ppc_timepicker_choose_data).equals(data)){
                    data = "星期一";
                }

                // time1 is null until the start picker reports a change; the literal text "null"
                // is treated the same way.
                if(TextUtils.isEmpty(time1)||"null".equals(time1)){
                    time1 = "5:20";
                }
                if(TextUtils.isEmpty(time2)||"null".equals(time2)){
                    time2 = "11:5";
                }
                // With nothing chosen the label becomes the first weekday label followed by
                // "5:20~11:5"; after picking index 2 and moving the start picker to 7:30 it
                // becomes the third label followed by "7:30~11:5".
                mUpdateBtn.setText(data+time1+"~"+time2);



                break;
        }

    }

}
