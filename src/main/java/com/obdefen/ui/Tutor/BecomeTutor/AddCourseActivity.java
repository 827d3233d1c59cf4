/*
 * Edits one course entry (name, price and note) and hands it back to the launching screen as an
 * activity result. initView fills the fields from the "course", "pay" and "note" extras and keeps
 * "courseid", "isshow" and "item" without showing them. When the submit view is tapped, the edited
 * text and those kept values are packed into a RESULT_OK intent and the activity finishes.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.utils.AccountManager;

public class AddCourseActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;

    // 课程
    private EditText mCourseEdt;

    // 课程价格
    private EditText mPayEdt;

    // 完成
    private TextView mSubmit;

    /**
     * Null or empty when the launcher sent no id; onClick then makes a new id for the result.
     */
    private String Courseid;

    private int isshow;
    private int item;

    private EditText mNoteEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course);
        initView();
    }

    public void initView() {
        mToolbar = (Toolbar) findViewById(R.id.add_course_toolbar);
        mCourseEdt = (EditText) findViewById(R.id.add_course_name_et);
        mPayEdt = (EditText) findViewById(R.id.add_course_pay_et);
        mSubmit = (TextView) findViewById(R.id.add_course_next);
        mNoteEdit = (EditText) findViewById(R.id.become_tutor_lear_text);

        mSubmit.setOnClickListener(this);

        mToolbar.setTitle("");
        mCourseEdt.setText(getIntent().getStringExtra("course"));
        mPayEdt.setText(getIntent().getStringExtra("pay"));
        mNoteEdit.setText(getIntent().getStringExtra("note"));
        Courseid = getIntent().getStringExtra("courseid");
        // Defaults of 1 and -1 apply when the launcher left these extras out; both values are
        // returned unchanged on submit.
        isshow = getIntent().getIntExtra("isshow", 1);
        item = getIntent().getIntExtra("item",-1);
        // The toolbar must be installed first so that getSupportActionBar returns it for the
        // up-button calls below.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean s;
        // The up arrow acts like back, which closes the screen without calling setResult, so no
        // course data is returned.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            s = true;
        }else{
            s = super.onOptionsItemSelected(item);
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_course_next:
                Intent intent = new Intent();
                intent.putExtra("course",mCourseEdt.getText().toString());
                intent.putExtra("pay",mPayEdt.getText().toString());
                intent.putExtra("note",mNoteEdit.getText().toString());
                // 新课程：用账号id和当前时间生成课程id
                if (TextUtils.isEmpty(Courseid)) {
                    intent.putExtra("courseid", AccountManager.getInstance(AddCourseActivity.this).getAccount().id+System.currentTimeMillis());
                }else {
                    intent.putExtra("courseid", Courseid);
                }
                intent.putExtra("isshow", isshow);
                intent.putExtra("item",item);
                // The result has to be set before finish so the caller receives it along with
                // RESULT_OK.
                setResult(RESULT_OK,intent);
                finish();
                break;
            default:
                break;
        }
    }
}
