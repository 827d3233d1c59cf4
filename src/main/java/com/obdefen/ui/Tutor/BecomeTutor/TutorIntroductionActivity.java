/*
 * Lets the user edit a free-text introduction. onCreate pre-fills the text box from the
 * introduction held by the ImagePathManager singleton, and the next button passes the edited text
 * to updateTutornote before closing. The toolbar's up arrow goes through onBackPressed, so leaving
 * that way closes the screen without calling updateTutornote.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.utils.ImagePathManager;

public class TutorIntroductionActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private EditText mEditText;
    private TextView mSubmitBtn;
    private ImagePathManager manager;

    /**
     * Holds the introduction last read from or passed to the manager; it starts empty, so it is
     * not null before onCreate runs.
     */
    String tutornote = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_introduction);
        mEditText = findViewById(R.id.become_tutor_introduction_edit);
        mToolbar = findViewById(R.id.tutor_introduction_toolbar);
        mSubmitBtn = findViewById(R.id.tutor_introduction_next);
        setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSubmitBtn.setOnClickListener(this);
        manager = ImagePathManager.getInstance(this);
        tutornote = manager.getIntroduction();
        mEditText.setText(tutornote);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tutor_introduction_next:
                // The box is read at click time, so an empty box is passed on as an empty string
                // rather than skipped.
                tutornote = mEditText.getText().toString();
                manager.updateTutornote(tutornote);
                this.finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
