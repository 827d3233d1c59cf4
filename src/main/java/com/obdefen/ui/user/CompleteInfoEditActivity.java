/*
 * Single-field text editor for one profile item, opened for a result through showEditForResult.
 * The caller passes a numeric code as a string, which picks the title, hint and length limit, and
 * the current value, which fills the field. Both the submit button and the back action return
 * RESULT_OK with the edited text under "result" and the same code, so the caller can tell which
 * item changed.
 */
package com.obdefen.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.ui.BaseActivity;

public class CompleteInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitletv;
    private EditText mInfoedt;
    private ImageView mSubmitBtn;
    private Toolbar mToolbar;
    /**
     * Holds the starting text from the str extra; it fills the field rather than setting the hint.
     */
    private String hint;
    /**
     * Returned unchanged to the caller in both result paths.
     */
    private String code;
    private String result;

    /**
     * The code travels as a String and is parsed in onCreate, so it must be numeric; the caller
     * gets requestCode back with the result.
     */
    public static void showEditForResult(Activity activity, int requestCode, String code, String str) {
        Intent intent = new Intent(activity, CompleteInfoEditActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("str", str);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info_edit);

        hint = getIntent().getStringExtra("str");
        code = getIntent().getStringExtra("code");
        mTitletv = (TextView) findViewById(R.id.complete_title_toolbar);
        mInfoedt = (EditText) findViewById(R.id.complete_edit_info);
        mSubmitBtn = (ImageView) findViewById(R.id.complete_edit_info_btn);
        mToolbar = (Toolbar) findViewById(R.id.complete_info_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSubmitBtn.setOnClickListener(this);
        // An empty or missing value leaves the field blank so the hint shows.
        if (!TextUtils.isEmpty(hint)) {
            mInfoedt.setText(hint);
        }
        // Code 1 is the name, capped at 16 characters; codes 2 to 4 allow 100; other numbers keep
        // the layout's title and hint, and no filter is set here. A null or non-numeric code makes
        // valueOf throw.
        switch (Integer.valueOf(code)) {
            case 1:
                mTitletv.setText(R.string.ppc_complete_name);
                mInfoedt.setHint(R.string.ppc_edit_wtrite_name);
                mInfoedt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                break;
            case 2:
                mTitletv.setText(R.string.ppc_complete_school);
                mInfoedt.setHint(R.string.ppc_edit_wtrite_school);
                mInfoedt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                break;
            case 3:
                mTitletv.setText(R.string.ppc_complete_major);
                mInfoedt.setHint(R.string.ppc_edit_wtrite_major);
                mInfoedt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                break;
            case 4:
                mTitletv.setText(R.string.ppc_complete_hobby);
                mInfoedt.setHint(R.string.ppc_edit_wtrite_hobby);
                mInfoedt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_edit_info_btn:
                Intent intent = new Intent();
                // The text is sent as typed, already limited by the input filter.
                intent.putExtra("result", mInfoedt.getText().toString());
                intent.putExtra("code", code);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * 返回事件
     *
     * @param item {@link MenuItem}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess;
        int id = item.getItemId();
        // The toolbar up arrow goes through onBackPressed so it returns the same result as the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
            isSuccess = true;
        } else {
            isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }

    @Override
    public void onBackPressed() {
        // Back counts as a save: the caller gets RESULT_OK with the current text, not a cancel.
        Intent intent = new Intent();
        intent.putExtra("result", mInfoedt.getText().toString());
        intent.putExtra("code", code);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }
}
