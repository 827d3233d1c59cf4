/*
 * Shows a menu of profile-editing entries, each of which opens a separate editing screen. The
 * header-image entry is always hidden. The video and free-time entries are set visible only when
 * the account's tutorStatus is 3. onClick maps three of the entries to UpdateInfoActivity,
 * RecordvideoActivity with "type" 1, and TutorTimeActivity with "code" "1". The toolbar's up arrow
 * goes back.
 */
package com.obdefen.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.ui.Tutor.TutorTimeActivity;
import com.obdefen.ui.Tutor.TutorVideo.RecordvideoActivity;
import com.obdefen.ui.main.other.UpdateInfoActivity;

public class EditDataActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mEditFreetime,mEditHeadimg,mEditInfo,mEditVideo;
    private TextView mTitletv;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);
        mEditFreetime = (RelativeLayout)findViewById(R.id.edit_freetime_layout);
        mEditHeadimg = (RelativeLayout) findViewById(R.id.edit_headimg_layout);
        mEditInfo = (RelativeLayout)findViewById(R.id.edit_info_layout);
        mEditVideo = (RelativeLayout) findViewById(R.id.edit_video_layout);
        mToolbar = (Toolbar) findViewById(R.id.edit_data_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mEditFreetime.setOnClickListener(this);
        mEditHeadimg.setOnClickListener(this);
        mEditInfo.setOnClickListener(this);
        mEditVideo.setOnClickListener(this);
        // The listener set above still exists, but onClick has no case for this id, so a hidden
        // entry would do nothing even if it were shown.
        mEditHeadimg.setVisibility(View.GONE);//添加照片
        // tutorStatus is read from the stored account each time the screen is created, so a status
        // change only takes effect the next time this screen is opened.
        if (AccountManager.getInstance(this).getAccount().tutorStatus==3){
            mEditVideo.setVisibility(View.VISIBLE);//添加视频介绍
            mEditFreetime.setVisibility(View.VISIBLE);//添加空闲时间
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_info_layout:
                startActivity(new Intent().setClass(this,UpdateInfoActivity.class));
                break;
            case R.id.edit_video_layout:
                // The integer extra 1 and the string extra "1" below use different types; each
                // target screen reads its own key, so the type must match what that screen
                // expects.
                startActivity(new Intent().setClass(this,RecordvideoActivity.class).putExtra("type",1));
                break;
            case R.id.edit_freetime_layout:
                startActivity(new Intent().setClass(this,TutorTimeActivity.class).putExtra("code","1"));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Both the up arrow and the system back button go through onBackPressed.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
