/*
 * Shows an instructions screen and sends the user on to BecomeTutorActivit. Both clickable
 * controls lead to the same place. Each finishes this screen after starting the next one, so
 * pressing back there does not return here. The toolbar's up arrow acts like the system back
 * button.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.ui.BaseActivity;

public class TutorNotesActivity extends BaseActivity implements View.OnClickListener {


    private TextView mTitletv;
    private TextView mNextBtn;
    private Button mNext;
    private ImageView imageView;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_notes);
        mTitletv = findViewById(R.id.become_tutor_one_title);
        mNextBtn = findViewById(R.id.become_tutor_one_next);
        mNext = findViewById(R.id.become_note_next);
        // mNextBtn and mNext share one listener, and onClick tells them apart by view id.
        mNextBtn.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mToolbar=findViewById(R.id.tutor_note_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.become_tutor_one_next:
                // Calling finish() after startActivity removes this screen from the back stack, so
                // it appears only once on the way forward.
                startActivity(new Intent().setClass(this, BecomeTutorActivit.class));
                finish();
                break;
            case R.id.become_note_next:
                startActivity(new Intent().setClass(this, BecomeTutorActivit.class));
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the toolbar's up arrow reports once
        // setDisplayHomeAsUpEnabled(true) has been called.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
