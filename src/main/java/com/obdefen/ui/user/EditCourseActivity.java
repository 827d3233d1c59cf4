/*
 * Lets a tutor edit their course list and send it back to the server. onCreate requests the
 * signed-in account's detail from "app/tutor/detail.json" and copies each entry of its claslist
 * into a LessonInfo row in `lists`, which backs the recycler adapter. Tapping a row, or the add
 * button, opens AddCourseActivity with request code 1 and an "item" extra: the row position, or -1
 * for a new row. onActivityResult then replaces or appends that row. A long press offers a delete
 * option. The next button turns every row into a JSON array string and posts it as "tutorRelation"
 * to "app/tutoring/update.json". Each change to `lists` is followed by notifyDataSetChanged so the
 * list on screen matches what will be submitted.
 */
package com.obdefen.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.longsh.optionframelibrary.OptionCenterDialog;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.Course;
import com.obdefen.data.UserTutor;
import com.obdefen.ui.BaseActivity;
import com.obdefen.ui.Tutor.BecomeTutor.AddCourseActivity;
import com.obdefen.ui.Tutor.BecomeTutor.adapter.LessonAdapter;
import com.obdefen.ui.Tutor.BecomeTutor.bean.LessonInfo;
import com.roger.catloadinglibrary.CatLoadingView;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditCourseActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitletv,mNextBtn;
    private Toolbar mToolbar;
    private SuperRecyclerView mLessonRecyclerView;
    private LessonAdapter lessonAdapter;
    /**
     * Rows shown by lessonAdapter and the only source of the JSON sent on submit, so rows added or
     * deleted here change what the server receives.
     */
    private ArrayList<LessonInfo> lists;
    /**
     * Server-side courses as loaded; used only to fill `lists` once the detail request completes.
     */
    private List<Course> lessons; //个人课程信息
    private CatLoadingView mloading;
    private ApiClient mApiClient;
    private Button mAddLessonBtn;
    private UserTutor mUserInfo;
    /**
     * Rebuilt from scratch on each submit, so text from an earlier attempt is never carried over.
     */
    private StringBuilder sbLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_course);
        mApiClient = ApiClient.getInstance(this);
        mloading = new CatLoadingView();
        mTitletv = (TextView) findViewById(R.id.become_tutor_two_title);
        mNextBtn = (TextView)findViewById(R.id.become_tutor_two_next);
        mAddLessonBtn = (Button)findViewById(R.id.tutor_add_lesson);
        mLessonRecyclerView = (SuperRecyclerView)findViewById(R.id.lesoon_list);
        mLessonRecyclerView.setRefreshEnabled(false);
        mToolbar = (Toolbar) findViewById(R.id.tutor_write_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNextBtn.setOnClickListener(this);
        mAddLessonBtn.setOnClickListener(this);
        lists = new ArrayList<>();
        lessons = new ArrayList<>();
        // The account id is sent as "id"; the submit request sends the same id under "loginId"
        // instead.
        String id = AccountManager.getInstance(this).getAccount().id;
        Map<String,String> params = new HashMap<>();
        params.put("id",id);
        // On an exception or API error the screen closes, so an incomplete list cannot be submitted.
        mApiClient.invoke("app/tutor/detail.json", params, UserTutor.class, new ApiCompleteListener<UserTutor>() {
            @Override
            public void onException(String api, Exception e) {
                Toasty.error(EditCourseActivity.this,"加载失败!",Toast.LENGTH_SHORT,true).show();
                finish();
            }

            @Override
            public void onApiError(String api, ApiError error) {
                Toasty.error(EditCourseActivity.this,"加载失败!",Toast.LENGTH_SHORT,true).show();
                finish();
            }

            @Override
            public void onComplete(String api, UserTutor data) {
                mUserInfo = data;
                //异步保证课程信息设置成功
                new AsyncTask<UserTutor, Integer, UserTutor>() {
                    @Override
                    protected UserTutor doInBackground(UserTutor... params) {
                        // 通过execute传入的参数params
                        UserTutor tutorOld = params[0];
                        // The copy made here is what onPostExecute reads, not the mUserInfo object
                        // itself.
                        UserTutor tutorNew = tutorOld.clone();
                        return tutorNew;
                    }

                    // Runs on the UI thread, which is required for adding to `lists` and notifying
                    // the adapter.
                    @Override
                    protected void onPostExecute(UserTutor result) {
                        //通过doInBackground的返回值
                        if (result.claslist!=null){
                            lessons.addAll(result.claslist);
                            // Each Course field maps one-to-one onto a LessonInfo setter; courseid
                            // is kept so an edited course can still be matched by its id when
                            // resubmitted.
                            for (int i=0;i<lessons.size();i++){
                                LessonInfo lesson = new LessonInfo();
                                lesson.setPay(lessons.get(i).pay);
                                lesson.setCourse(lessons.get(i).course);
                                lesson.setNote(lessons.get(i).note);
                                lesson.setCourseid(lessons.get(i).courseid);
                                lists.add(lesson);
                            }
                            lessonAdapter.notifyDataSetChanged();
                        }
                    }
                }.execute(mUserInfo);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mLessonRecyclerView.setLayoutManager(llm);
        // The adapter holds `lists` itself, so every later add, set or remove on that list only
        // needs a notifyDataSetChanged to show.
        lessonAdapter = new LessonAdapter(this, lists);
        mLessonRecyclerView.setAdapter(lessonAdapter);
        lessonAdapter.setOnItemClickListener(new SuperBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, final int position) {
                // The row's current values go to AddCourseActivity for editing, and "item" carries
                // the position so onActivityResult can overwrite that same index: tapping the
                // third row sends item=2.
                startActivityForResult(new Intent().setClass(EditCourseActivity.this, AddCourseActivity.class)
                        .putExtra("course", lists.get(position).getCourse())
                        .putExtra("pay", lists.get(position).getPay())
                        .putExtra("note", lists.get(position).getNote())
                        .putExtra("courseid", lists.get(position).getCourseid())
                        .putExtra("item", position), 1);
            }
        });
        lessonAdapter.setOnItemLongClickListener(new SuperBaseAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object item, final int position) {
                // The dialog has a single entry, so option index 0 is the delete action and every
                // other index does nothing.
                ArrayList<String> clists = new ArrayList<String>();
                clists.add(getResources().getString(R.string.ppc_lesson_del));
                final OptionCenterDialog optionCenterDialog=new OptionCenterDialog();
                optionCenterDialog.show(EditCourseActivity.this,clists);
                optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                        switch (i){
                            case 0:
                                // `position` is the index captured when the long press happened,
                                // so the row removed is the one pressed.
                                lists.remove(position);
                                lessonAdapter.notifyDataSetChanged();
                                optionCenterDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.become_tutor_two_next:
                // An empty list shows a warning and sends nothing, so the server is never given an
                // empty course array from this screen.
                if(lists != null&&lists.size()>0) {
                    mloading.show(getSupportFragmentManager(), "");
                    sbLesson = new StringBuilder();
                    // The array is built by hand. A comma is written only before rows after the
                    // first, so one row with course "Math", note "", courseid "7" and pay "50"
                    // yields [{"course":"Math","classNote":"","courseId":"7","pay":"50"}].
                    sbLesson.append("[");
                    if (lists != null) {
                        int n = lists.size();
                        for (int i = 0;i < n;i++){
                            LessonInfo lesoon=lists.get(i);
                            if (i > 0){
                                sbLesson.append(",");
                            }
                            // Each value goes through escapeJson before being placed in quotes. A
                            // null value is concatenated as the text null, giving "course":"null".
                            sbLesson.append("{\"course\":\""+escapeJson(lesoon.getCourse())+"\",");
                            sbLesson.append("\"classNote\":\""+escapeJson(lesoon.getNote())+"\",");
                            sbLesson.append("\"courseId\":\""+escapeJson(lesoon.getCourseid())+"\",");
                            sbLesson.append("\"pay\":\""+escapeJson(lesoon.getPay())+"\"}");
                        }
                    }
                    sbLesson.append("]");
                    Map<String,String> params = new HashMap<>();
                    params.put("loginId", AccountManager.getInstance(this).getAccount().id);
                    // The whole array travels as one string form parameter rather than as a
                    // request body.
                    params.put("tutorRelation",sbLesson.toString());
                    mApiClient.invoke("app/tutoring/update.json", params, ApiStatus.class, new ApiCompleteListener<ApiStatus>() {
                        @Override
                        public void onException(String api, Exception e) {
                            mloading.dismiss();
                        }

                        @Override
                        public void onApiError(String api, ApiError error) {
                            mloading.dismiss();
                        }

                        @Override
                        public void onComplete(String api, ApiStatus data) {
                            // Only a status of 1 hides the loader, shows success and closes the
                            // screen.
                            if(data.status==1){
                                mloading.dismiss();
                                Toasty.success(EditCourseActivity.this,"提交成功!",Toast.LENGTH_SHORT,true).show();
                                finish();
                            }
                        }
                    });
                }
                else{
                    Toast.makeText(this,R.string.ppc_tutor_info_lesoon_not_null,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tutor_add_lesson:
                // An "item" of -1 marks a new course, which onActivityResult appends instead of
                // replacing.
                startActivityForResult(new Intent().setClass(this,AddCourseActivity.class).putExtra("item",-1),1);
                break;
        }
    }

    // Escapes characters that would break the hand-built JSON string
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes inserted by the later replacements are
        // not doubled again. For example, a"b becomes a\"b, and a line break becomes the two
        // characters \n.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 1:
                    // A missing "item" extra defaults to 0. Any value other than -1 is treated as
                    // an index into `lists`, and set() requires it to still be within the list's
                    // bounds.
                    int item=data.getIntExtra("item",0);
                    if(item==-1){
                        LessonInfo lessonInfo=new LessonInfo();
                        lessonInfo.setCourse(data.getStringExtra("course"));
                        lessonInfo.setPay(data.getStringExtra("pay"));
                        lessonInfo.setNote(data.getStringExtra("note"));
                        lessonInfo.setCourseid(data.getStringExtra("courseid"));
                        lists.add(lessonInfo);
                        lessonAdapter.notifyDataSetChanged();
                    }
                    else{
                        LessonInfo lessonInfo=new LessonInfo();
                        lessonInfo.setCourse(data.getStringExtra("course"));
                        lessonInfo.setPay(data.getStringExtra("pay"));
                        lessonInfo.setNote(data.getStringExtra("note"));
                        lessonInfo.setCourseid(data.getStringExtra("courseid"));
                        lists.set(item,lessonInfo);
                        lessonAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
        // The superclass is called after the local handling, whatever the request code or result.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, behaves exactly like the system back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
