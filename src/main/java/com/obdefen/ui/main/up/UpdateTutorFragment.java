/*
 * Lets a signed-in tutor review and replace their course list. Accounts whose tutorStatus is 0, 2
 * or 4 get a prompt that opens the become-tutor screen instead. For all other accounts, the
 * account's own tutor detail is fetched, its courses become LessonInfo rows, and the submit button
 * is enabled only after that load; new rows arrive from AddCourseActivity through
 * onActivityResult. Submitting serializes every row into a JSON array and uploads it, with the
 * loader shown until the upload listener reports back.
 */
package com.obdefen.ui.main.up;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.api.utils.ApiUploadListener;
import com.obdefen.data.Course;
import com.obdefen.data.UserTutor;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.Tutor.BecomeTutor.AddCourseActivity;
import com.obdefen.ui.Tutor.BecomeTutor.BecomeTutorActivit;
import com.obdefen.ui.Tutor.BecomeTutor.adapter.LessonAdapter;
import com.obdefen.ui.Tutor.BecomeTutor.bean.LessonInfo;
import com.roger.catloadinglibrary.CatLoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加课程模块
 *
 */
public class UpdateTutorFragment extends BaseFragment implements View.OnClickListener{

    private RecyclerView mLessonRecyclerView;
    private Button mAddLessonBtn,mSubmitBtn;
    private ApiClient mApiClient;
    private String id;
    private UserTutor mUserInfo;
    /**
     * Rows shown by lessonAdapter; the submit step serializes exactly these, including rows added
     * after the load.
     */
    private List<LessonInfo> lists;
    private LessonAdapter lessonAdapter;
    private List<Course> lessons;
    private CatLoadingView mloading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        int tutorShow = AccountManager.getInstance(getActivity()).getAccount().tutorStatus;
        View view;
        // These three status values return the prompt layout early, so none of the fields below
        // are initialized on that path.
        if (tutorShow == 0 || tutorShow == 2 || tutorShow == 4) {
            view = inflater.inflate(R.layout.fragment_update_no_tutor, container, false);
            TextView textView = (TextView) view.findViewById(R.id.no_tutor_become);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  startActivity(new Intent(getActivity(), BecomeTutorActivit.class));
                    // The become-tutor screen is started first, then finish() is called.
                    finish();
                }
            });
            return view;
        } else {
            view = inflater.inflate(R.layout.fragment_update_tutor, container, false);
        }
        mApiClient = ApiClient.getInstance(getActivity());
        mloading = new CatLoadingView();
        mAddLessonBtn=(Button)view.findViewById(R.id.update_tutor_add_lesson);
        mLessonRecyclerView=(RecyclerView)view.findViewById(R.id.update_lesoon_list);
        mSubmitBtn=(Button)view.findViewById(R.id.update_tutor_submit_lesson);
        mSubmitBtn.setOnClickListener(this);
        // Submit stays disabled until the existing courses are loaded, so an upload cannot replace
        // the list before the current rows are present.
        mSubmitBtn.setEnabled(false);
        mAddLessonBtn.setOnClickListener(this);
        lessons = new ArrayList<>();
        lists = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mLessonRecyclerView.setLayoutManager(llm);
        lessonAdapter = new LessonAdapter(getActivity(),lists);
        mLessonRecyclerView.setAdapter(lessonAdapter);

        // The tutor detail is requested for the logged-in account's own id.
        id=AccountManager.getInstance(getActivity()).getAccount().id;
        Map<String, String> params = new HashMap<>();
        params.put("id",id);
        // Exception and API-error callbacks do nothing, so after a failed load the submit button
        // stays disabled.
        mApiClient.invoke("app/tutor/detail.json", params, UserTutor.class, new ApiCompleteListener<UserTutor>() {
            @Override
            public void onException(String api, Exception e) {

            }

            @Override
            public void onApiError(String api, ApiError error) {

            }

            @Override
            public void onComplete(String api, UserTutor data) {
                mUserInfo=data;
                new AsyncTask<UserTutor, Integer, UserTutor>() {
                    @Override
                    protected UserTutor doInBackground(UserTutor... params) {
                        UserTutor tutorOld = params[0];
                        // The task only clones the reply; the conversion into rows happens in
                        // onPostExecute on the main thread, where lists and the adapter may be
                        // touched.
                        UserTutor tutorNew = tutorOld.clone();
                       return tutorNew;
                    }

                    @Override
                    protected void onPostExecute(UserTutor result) {
                        // Only course and pay are copied; the note is not carried into these rows.
                        if(result.claslist!=null){
                            lessons.addAll(result.claslist);
                            for (int i = 0; i <lessons.size() ; i++) {
                                LessonInfo lesson=new LessonInfo();
                                lesson.setPay(lessons.get(i).pay);
                                lesson.setCourse(lessons.get(i).course);
                                lists.add(lesson);
                            }
                            lessonAdapter.notifyDataSetChanged();
                        }
                        // Enabled even when claslist is null, so a tutor with no courses can still
                        // submit.
                        mSubmitBtn.setEnabled(true);
                    }
                }.execute(mUserInfo);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_tutor_add_lesson:
                // Request code 1 is the one onActivityResult handles; item -1 is passed to
                // AddCourseActivity.
                startActivityForResult(new Intent(getActivity(), AddCourseActivity.class).putExtra("item", -1), 1);
                break;
            case R.id.update_tutor_submit_lesson:
                //启动加载进度条
                mloading.show(getChildFragmentManager(), "");
                //上传课程
                StringBuilder sbLesson = new StringBuilder();
                // Builds the array by hand, e.g. two rows give
                // [{"course":"x","pay":"1"},{"course":"y","pay":"2"}]; an empty list gives [].
                sbLesson.append("[");
                if (lists != null) {
                    int n = lists.size();
                    for (int i = 0; i < n; i++) {
                        LessonInfo lesoon = lists.get(i);
                        if (i > 0) sbLesson.append(",");
                        // JSONObject.quote escapes quotes and control characters, so course and
                        // pay text cannot break the array.
                        sbLesson.append("{\"course\":" + JSONObject.quote(lesoon.getCourse()) + ",");
                        sbLesson.append("\"pay\":" + JSONObject.quote(lesoon.getPay()) + "}");
                    }
                }
                sbLesson.append("]");
                Map<String, String> params = new HashMap<>();
                params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                params.put("tutorRelation", sbLesson.toString());
                // No files are attached; the upload call carries only the two form parameters.
                Map<String, File> files = new HashMap<>();
                mApiClient.upload("app/tutor/uploadCourse", params, files, new CompleteInfoUploadListener());
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode){
            case 1:
                // A row is added only on RESULT_OK, with course and pay taken from the returned
                // extras.
                if(resultCode == Activity.RESULT_OK){
                    LessonInfo lessonInfo = new LessonInfo();
                    lessonInfo.setPay(data.getStringExtra("pay"));
                    lessonInfo.setCourse(data.getStringExtra("course"));
                    lists.add(lessonInfo);
                    lessonAdapter.notifyDataSetChanged();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

/**
 * 完善导师成功
 */
    private class CompleteInfoUploadListener implements ApiUploadListener {

        /**
         * After a successful upload the loader is hidden and finish() is called.
         */
        @Override
        public void onComplete(String api, JSONObject result) {
            mloading.dismiss();
            finish();
        }

        @Override
        public void onProgressUpdate(String api, String key, int progress) {}

        /**
         * On failure only the loader is hidden; the rows stay, so the user can submit again.
         */
        @Override
        public void onException(String api, Exception e) {
            mloading.dismiss();
        }

        @Override
        public void onApiError(String api, ApiError error) {
            mloading.dismiss();
        }
    }
}
