/*
 * Screen shown after a rejected tutor application. Its button opens TutorNotesActivity and closes
 * this screen, so going back from there skips it. The toolbar's home arrow works as back.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;

/**
 * 導師申請失敗
 */

public class BecomeTutorFailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTitletv,mPostBtn;
    private Toolbar mToolbar;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_tutor_fail);
        mTitletv = findViewById(R.id.become_tutor_fail_title);
        mPostBtn = findViewById(R.id.beacome_tutor_fail_btn);
        mPostBtn.setOnClickListener(this);
        mToolbar =findViewById(R.id.tutor_fail_result);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // finish() removes this screen so it is not returned to from the notes screen.
            case R.id.beacome_tutor_fail_btn:
                startActivity(new Intent().setClass(this,TutorNotesActivity.class));
                finish();
                break;
        }
    }

    /**
     * The home arrow acts as back; other menu items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in after "tel:" without placing the
     * call; FLAG_ACTIVITY_NEW_TASK starts it as a new task.
     */
    private void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
