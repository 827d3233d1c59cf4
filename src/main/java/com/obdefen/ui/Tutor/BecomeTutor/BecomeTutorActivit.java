/*
 * Collects the parts of a tutor application from several sub-screens and submits them as a chain
 * of three network calls. Most sub-screens save their own results in litepal tables (Lesoon,
 * FreeDate) or in ImagePathManager, and onResume reads them back into this activity's fields and
 * marks finished rows with a completion icon. On submit, isEmpty checks every required item and
 * onClick builds the lesson and language JSON strings. onClick then uploads the ID card and
 * credential pictures, and CompleteInfoUploadListener follows with the video upload and the final
 * update call. The listener reads sbLesson and sbLearns, so they must be built before the first
 * upload starts.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.Bean.FreeDate;
import com.obdefen.Bean.Lesoon;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.data.BTImagePath;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.api.utils.ApiUploadListener;
import com.obdefen.api.utils.ImagePathManager;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.FreeTime;
import com.obdefen.db.data.Language;
import com.obdefen.ui.BaseActivity;
import com.obdefen.ui.Tutor.BecomeTutor.bean.LessonInfo;
import com.obdefen.ui.Tutor.TutorTimeActivity;
import com.obdefen.ui.Video.PlayActivity;
import com.obdefen.ui.main.other.TutorAgreementActivity;
import com.obdefen.ui.select.SelectActivity;
import com.roger.catloadinglibrary.CatLoadingView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 完善导师个人信息
 */

public class BecomeTutorActivit extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the language picker; onActivityResult matches on it to read the chosen
     * Language.
     */
    private static final int REQ_SPEAK = 41;
    private Toolbar mToolbar;
    private RelativeLayout mLanLay, mTagLay, mLessonLay, mIdLay, mIntroductionLay, mVideoLay, mTimeLay;
    private TextView tvTeachLan, xieyitext;
    private ImageView mTagIg, mLessonIg, mIdIg, mIntroductionIg, mVideoIg, mTimeIg;
    private Button mSubmitBtn;
    /**
     * Raw stored rows, reloaded on every onResume and copied into lists and freeTimes.
     */
    private List<Lesoon> mDestList;
    private List<FreeDate> mdateList;
    private Language mTeachLan;
    private ApiClient mApiClient;

    private CatLoadingView mloading;

    /**
     * JSON array of teaching languages, rebuilt on each submit and read later by the upload
     * listener for the "teach" parameter.
     */
    private StringBuilder sbLearns = new StringBuilder();
    private AccountManager accountManager;

    private ImagePathManager imagePathManager;

    /**
     * idcard stays null until onResume finds a stored value, and isEmpty treats null as missing;
     * the paths start empty so their length checks work before anything is stored.
     */
    private String idcard, path1 = "", path2 = "", path3 = "", path4 = "", videopath = "", mIntroduction = "";
    /**
     * Holds at most one language: onResume clears it and adds the stored one.
     */
    private List<Language> teachs;
    private ArrayList<FreeTime> freeTimes;
    private ArrayList<LessonInfo> lists;
    /**
     * Null until the first submit; the upload listener appends it as "tutorRelation", which relies
     * on onClick having built it first.
     */
    private StringBuilder sbLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_tutor);
        // Shared singletons; accountManager is later used to record the new tutor status.
        mApiClient = ApiClient.getInstance(this);
        accountManager = AccountManager.getInstance(this);
        mToolbar = findViewById(R.id.become_tutor_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mloading = new CatLoadingView();
        mLanLay = findViewById(R.id.lay_become_tutor_lan);
        mTagLay = findViewById(R.id.lay_become_tutor_tag);
        mLessonLay = findViewById(R.id.lay_become_tutor_lesson);
        mIdLay = findViewById(R.id.lay_become_tutor_id);
        mIntroductionLay = findViewById(R.id.lay_become_tutor_introduction);
        mVideoLay = findViewById(R.id.lay_become_tutor_video);
        mTimeLay = findViewById(R.id.lay_become_tutor_time);
        xieyitext = findViewById(R.id.pop_tutor_xieyi);
        mSubmitBtn = findViewById(R.id.become_tutor_synmit_btn);
        tvTeachLan = findViewById(R.id.tv_become_tutor_lan);
        mTagIg = findViewById(R.id.become_tutor_tag_ig);
        mLessonIg = findViewById(R.id.become_tutor_lesoon_ig);
        mIdIg = findViewById(R.id.become_tutor_id_ig);
        mIntroductionIg = findViewById(R.id.become_tutor_introduction_ig);
        mVideoIg = findViewById(R.id.become_tutor_video_ig);
        mTimeIg = findViewById(R.id.become_tutor_time_ig);
        mLanLay.setOnClickListener(this);
        mTagLay.setOnClickListener(this);
        mLessonLay.setOnClickListener(this);
        mIdLay.setOnClickListener(this);
        mIntroductionLay.setOnClickListener(this);
        mVideoLay.setOnClickListener(this);
        mTimeLay.setOnClickListener(this);
        xieyitext.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        lists = new ArrayList<LessonInfo>();
        freeTimes = new ArrayList<>();
        teachs = new ArrayList<Language>();
        // Stored Lesoon rows, free times, the ID card and the credential pictures are read in
        // onResume, each time a sub-screen returns.
        imagePathManager = ImagePathManager.getInstance(this);
        // onResume assigns mIntroduction again without this filter, so the value read here lasts
        // only until the first resume.
        if (imagePathManager.getIntroduction() != "null" && imagePathManager.getIntroduction().length() > 0)
            mIntroduction = imagePathManager.getIntroduction();

        // videopath is taken as stored, without the "null" or empty filtering applied to the
        // values read in onResume.
        videopath = imagePathManager.getcideopath();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as the back button; other menu items go to the superclass.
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

    @Override
    public void onClick(View view) {
        // Most rows open sub-screens that store their own results, which onResume picks up; only
        // the language and video rows return values through onActivityResult.
        switch (view.getId()) {
            case R.id.lay_become_tutor_lan:
                SelectActivity.showLangsForResult(this, REQ_SPEAK);
                break;
            case R.id.lay_become_tutor_tag:
                startActivity(new Intent(this, BecomeTutorTagActivity.class));
                break;
            case R.id.lay_become_tutor_lesson:
                startActivity(new Intent().setClass(this, TutorWriteLesson.class));
                break;
            case R.id.lay_become_tutor_id:
                startActivity(new Intent(this, TutorIdentityActivity.class));
                break;
            case R.id.lay_become_tutor_introduction:
                startActivity(new Intent(this, TutorIntroductionActivity.class));
                break;
            case R.id.lay_become_tutor_video:
                // Passes the current videopath as "URL" with type 21; the new path comes back
                // under request code 60.
                startActivityForResult(new Intent(this, PlayActivity.class).putExtra("URL", videopath).putExtra("type", 21), 60);
                break;
            case R.id.lay_become_tutor_time:
                startActivity(new Intent().setClass(this, TutorTimeActivity.class).putExtra("code", "2"));
                break;
            case R.id.become_tutor_synmit_btn:
                // isEmpty returns true only when nothing required is missing, so the submit goes
                // ahead only in that case.
                if (isEmpty()) {
                    mloading.show(getSupportFragmentManager(), "");
                    // Builds the lessons JSON by hand, adding a comma before every item after the
                    // first. Course and note go through JSONObject.quote, which escapes quotes,
                    // but courseId and pay are written raw between quotes. Example: one lesson
                    // gives [{"course":"A","classNote":"B","courseId":"3","pay":"10"}].
                    sbLesson = new StringBuilder();
                    sbLesson.append("[");
                    if (lists != null) {
                        int n = lists.size();
                        for (int i = 0; i < n; i++) {
                            LessonInfo lesoon = lists.get(i);
                            if (i > 0)
                                sbLesson.append(",");
                            sbLesson.append("{\"course\":" + JSONObject.quote(String.valueOf(lesoon.getCourse())) + ",");
                            sbLesson.append("\"classNote\":" + JSONObject.quote(String.valueOf(lesoon.getNote())) + ",");
                            sbLesson.append("\"courseId\":\"" + lesoon.getCourseid() + "\",");
                            sbLesson.append("\"pay\":\"" + lesoon.getPay() + "\"}");
                        }
                    }

                    sbLearns = new StringBuilder();
                    sbLearns.append("[");
                    if (teachs != null) {
                        int n = teachs.size();
                        for (int i = 0; i < n; i++) {
                            Language language = teachs.get(i);
                            if (i > 0)
                                sbLearns.append(",");
                            // Each language is sent with ismothertongue 1; lan is quoted and level
                            // is a bare number, e.g. {"ismothertongue":1,"lan":"7","level":5}.
                            sbLearns.append("{\"ismothertongue\":1,");
                            sbLearns.append("\"lan\":\"" + language.id + "\",");
                            sbLearns.append("\"level\":" + language.level + "}");
                        }
                    }
                    // Both arrays are closed only after both loops, so each string is a complete
                    // array before the uploads begin.
                    sbLearns.append("]");
                    sbLesson.append("]");

                    // First step of the chain: uploads the credential files with the account's
                    // loginId.
                    Map<String, String> params = new HashMap<>();
                    params.put("loginId", AccountManager.getInstance(this).getAccount().id);
                    Map<String, File> files = new HashMap<>();
                    // isEmpty has already ensured idcard is not empty.
                    File idFile = new File(idcard);
                    files.put("idcard", idFile);
                    // Only non-empty picture paths become upload parts; isEmpty guarantees at
                    // least one of the four.
                    if (path1.length() > 0 && path1 != null) {
                        File file = new File(path1);
                        files.put("credentials1", file);
                    }
                    if (path2.length() > 0 && path2 != null) {
                        File file = new File(path2);
                        files.put("credentials2", file);
                    }

                    if (path3.length() > 0 && path3 != null) {
                        File file = new File(path3);
                        files.put("iqualification1", file);
                    }
                    if (path4.length() > 0 && path4 != null) {
                        File file = new File(path4);
                        files.put("iqualification2", file);
                    }
                    // The listener continues with the video upload when this upload completes or
                    // throws.
                    mApiClient.upload("app/tutor/uploadCredentials.json", params, files, new CompleteInfoUploadListener());
                }
                break;
            case R.id.pop_tutor_xieyi:
                startActivity(new Intent().setClass(this, TutorAgreementActivity.class));
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first missing item, so the user sees one warning
     * at a time. The language and tag are read from ImagePathManager, not from teachs.
     */
    public boolean isEmpty() {
        if (lists == null || lists.size() < 1) {
            Toasty.warning(this, getString(R.string.ppc_toas_become_course), Toast.LENGTH_SHORT, true).show();
            return false;
        } else if (TextUtils.isEmpty(imagePathManager.getlanid())) {
            Toasty.warning(this, getString(R.string.ppc_toas_become_teach), Toast.LENGTH_SHORT, true).show();
            return false;
        } else if (TextUtils.isEmpty(idcard)) {
            Toasty.warning(this, getString(R.string.ppc_toas_become_idcard), Toast.LENGTH_SHORT, true).show();
            return false;
        } else if (TextUtils.isEmpty(path1) && TextUtils.isEmpty(path2) && TextUtils.isEmpty(path3) && TextUtils.isEmpty(path4)) {
            Toasty.warning(this, getString(R.string.ppc_toas_become_edu), Toast.LENGTH_SHORT, true).show();
            return false;
        } else if (TextUtils.isEmpty(mIntroduction)) {
            Toasty.warning(this, getString(R.string.ppc_toas_become_introduction), Toast.LENGTH_SHORT, true).show();
            return false;
        } else if (TextUtils.isEmpty(videopath)) {
            Toasty.warning(this, getString(R.string.ppc_toas_become_video), Toast.LENGTH_SHORT, true).show();
            return false;
        } else if (TextUtils.isEmpty(imagePathManager.gettag())) {
            Toasty.warning(this, getString(R.string.ppc_toas_become_tag), Toast.LENGTH_SHORT, true).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_SPEAK:
                switch (resultCode) {
                    // -1 is RESULT_OK. The language is applied only when it differs from the
                    // current one, and it is saved so onResume can show it again.
                    case -1:
                        Language language = data.getParcelableExtra("data");
                        if (language != null && (mTeachLan == null || mTeachLan.id != language.id)) {
                            mTeachLan = language;
                            tvTeachLan.setText(mTeachLan.name);
                            imagePathManager.updateTutorlan(String.valueOf(mTeachLan.id), mTeachLan.name);
                        }
                        // Returns from every REQ_SPEAK result, so this case never falls through
                        // into case 60.
                        return;
                    default:
                        return;
                }
            // On RESULT_OK the returned path replaces videopath and is saved.
            case 60:
                if (resultCode == RESULT_OK) {
                    videopath = data.getStringExtra("result");
                    imagePathManager.updateTutorVideo(videopath);
                }
                break;
        }
    }

    /**
     * Runs on first display and after each sub-screen closes. Lists are cleared before they are
     * refilled, so repeated resumes never duplicate rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mDestList = DataSupport.findAll(Lesoon.class);
        mdateList = DataSupport.findAll(FreeDate.class);
        // Free time rows are sent with the final update only when at least one exists.
        freeTimes.clear();
        if (mdateList != null && mdateList.size() > 0) {
            for (int i = 0; i < mdateList.size(); i++) {
                // Copies year, month, day and hour into the FreeTime form that the update call
                // serializes.
                FreeTime freeTime = new FreeTime();
                freeTime.setYear(mdateList.get(i).getYear());
                freeTime.setMonth(mdateList.get(i).getMonth());
                freeTime.setDay(mdateList.get(i).getDay());
                freeTime.setHour(mdateList.get(i).getHour());
                freeTimes.add(freeTime);
            }
        }
        lists.clear();
        if (mDestList != null && mDestList.size() > 0) {
            for (int i = 0; i < mDestList.size(); i++) {
                // Keeps pay, course, note and courseid, the four fields onClick writes into the
                // lessons JSON.
                LessonInfo lesson = new LessonInfo();
                lesson.setPay(mDestList.get(i).getPay());
                lesson.setCourse(mDestList.get(i).getCourse());
                lesson.setNote(mDestList.get(i).getNote());
                lesson.setCourseid(mDestList.get(i).getCourseid());
                lists.add(lesson);
            }
        }
        // Assigned without filtering, so the introduction always reflects the stored value, even
        // when it is empty.
        mIntroduction = imagePathManager.getIntroduction();
        // idcard is replaced only by a non-empty stored value, so an earlier value survives an
        // empty store.
        if (imagePathManager.getidcard() != "null" && imagePathManager.getidcard().length() > 0)
            idcard = imagePathManager.getidcard();
        // Each path is overwritten only when the stored one is non-empty; an emptied stored path
        // leaves the previous field value.
        BTImagePath btImagePath = imagePathManager.getpath();
        if (btImagePath.getPath1() != null && btImagePath.getPath1().length() > 0)
            path1 = btImagePath.getPath1();
        if (btImagePath.getPath2() != null && btImagePath.getPath2().length() > 0)
            path2 = btImagePath.getPath2();
        if (btImagePath.getPath3() != null && btImagePath.getPath3().length() > 0)
            path3 = btImagePath.getPath3();
        if (btImagePath.getPath4() != null && btImagePath.getPath4().length() > 0)
            path4 = btImagePath.getPath4();
        // Icons are only ever switched to the completed image here and never switched back.
        if (mDestList != null && mDestList.size() > 0)
            mLessonIg.setImageResource(R.drawable.ppc_tutor_complete);
        if (imagePathManager.getidcard() != "null" && imagePathManager.getidcard().length() > 0)
            mIdIg.setImageResource(R.drawable.ppc_tutor_complete);
        if (mdateList != null && mdateList.size() > 0)
            mTimeIg.setImageResource(R.drawable.ppc_tutor_complete);
        if (imagePathManager.gettag() != "null" && imagePathManager.gettag().length() > 0)
            mTagIg.setImageResource(R.drawable.ppc_tutor_complete);
        if (imagePathManager.getcideopath() != "null" && imagePathManager.getcideopath().length() > 0)
            mVideoIg.setImageResource(R.drawable.ppc_tutor_complete);
        if (imagePathManager.getIntroduction() != "null" && imagePathManager.getIntroduction().length() > 0)
            mIntroductionIg.setImageResource(R.drawable.ppc_tutor_complete);
        // The stored name decides whether a language is loaded. The stored id must be an integer
        // string because Integer.parseInt throws otherwise, and the level is always set to 5.
        if (imagePathManager.getlanname() != "null" && imagePathManager.getlanname().length() > 0) {
            tvTeachLan.setText(imagePathManager.getlanname());
            Language language = new Language();
            language.id = Integer.parseInt(imagePathManager.getlanid());
            language.level = 5;

            teachs.clear();
            teachs.add(language);
        }

    }

    /**
     * Drives the chain by the api name of the call that finished. After the credentials upload it
     * uploads the video, and after the video upload it sends the update call. A thrown exception
     * on either upload moves on just like success, while an API error ends the chain.
     */
    private class CompleteInfoUploadListener implements ApiUploadListener {
        @Override
        public void onComplete(String api, JSONObject data) {
            if (api == "app/tutor/uploadCredentials.json") {
                Map<String, String> params = new HashMap<>();
                params.put("loginId", AccountManager.getInstance(BecomeTutorActivit.this).getAccount().id);
                Map<String, File> files = new HashMap<>();
                // videopath is the single required video, already checked by isEmpty before the
                // chain began.
                File ifile = new File(videopath);
                files.put("videofile", ifile);
                mApiClient.upload("app/tutor/uploadVedio.json", params, files, new CompleteInfoUploadListener());
            } else if (api == "app/tutor/uploadVedio.json") {
                Map<String, String> params = new HashMap<>();
                params.put("loginId", AccountManager.getInstance(BecomeTutorActivit.this).getAccount().id);
                // tutorstatus "2" is sent here, and after success the account is set to the same
                // value 2.
                params.put("tutorstatus", "2");
                if (freeTimes != null && freeTimes.size() > 0) {
                    // Year, month and day are quoted but hour is a bare number, e.g.
                    // [{"year":"2","month":"3","day":"4","hour":9}].
                    StringBuilder sbTime = new StringBuilder();
                    sbTime.append("[");
                    if (freeTimes != null) {
                        int n = freeTimes.size();
                        for (int i = 0; i < n; i++) {
                            FreeTime time = freeTimes.get(i);
                            if (i > 0)
                                sbTime.append(",");
                            sbTime.append("{\"year\":\"" + time.getYear() + "\",");
                            sbTime.append("\"month\":\"" + time.getMonth() + "\",");
                            sbTime.append("\"day\":\"" + time.getDay() + "\",");
                            sbTime.append("\"hour\":" + time.getHour() + "}");
                        }
                    }
                    sbTime.append("]");
                    params.put("freetime", sbTime.toString());

                }
                params.put("tag", imagePathManager.gettag());
                // Puts loginId a second time; the map keeps one entry with the same value.
                params.put("loginId", AccountManager.getInstance(BecomeTutorActivit.this).getAccount().id);
                // sbLesson and sbLearns were built in onClick before the first upload started.
                params.put("tutorRelation", sbLesson.toString());
                params.put("teach", sbLearns.toString());
                params.put("tutornote", imagePathManager.getIntroduction());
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
                        // Only status 1 counts as success: the loader closes, the tutor status
                        // becomes 2, and the waiting screen replaces this one.
                        if (data.status == 1) {
                            mloading.dismiss();
                            Toasty.success(BecomeTutorActivit.this, getString(R.string.ppc_toas_become_su), Toast.LENGTH_SHORT, true).show();
                            accountManager.updateTutorStatus(2);
                            startActivity(new Intent(BecomeTutorActivit.this, WaitResultActivity.class));
                            finish();
                        }
                    }
                });
            }
        }

        /**
         * Upload progress is not shown.
         */
        @Override
        public void onProgressUpdate(String api, String key, int progress) {

        }

        /**
         * Mirrors onComplete, so an exception on either upload still moves the chain to its next
         * step.
         */
        @Override
        public void onException(String api, Exception e) {
            if (api == "app/tutor/uploadCredentials.json") {
                Map<String, String> params = new HashMap<>();
                params.put("loginId", AccountManager.getInstance(BecomeTutorActivit.this).getAccount().id);
                Map<String, File> files = new HashMap<>();
                File ifile = new File(videopath);
                files.put("videofile", ifile);
                mApiClient.upload("app/tutor/uploadVedio.json", params, files, new CompleteInfoUploadListener());
            } else if (api == "app/tutor/uploadVedio.json") {
                Map<String, String> params = new HashMap<>();
                params.put("loginId", AccountManager.getInstance(BecomeTutorActivit.this).getAccount().id);
                params.put("tutorstatus", "2");
                if (freeTimes != null && freeTimes.size() > 0) {
                    StringBuilder sbTime = new StringBuilder();
                    sbTime.append("[");
                    if (freeTimes != null) {
                        int n = freeTimes.size();
                        for (int i = 0; i < n; i++) {
                            FreeTime time = freeTimes.get(i);
                            if (i > 0)
                                sbTime.append(",");
                            sbTime.append("{\"year\":\"" + time.getYear() + "\",");
                            sbTime.append("\"month\":\"" + time.getMonth() + "\",");
                            sbTime.append("\"day\":\"" + time.getDay() + "\",");
                            sbTime.append("\"hour\":" + time.getHour() + "}");
                        }
                    }
                    sbTime.append("]");
                    params.put("freetime", sbTime.toString());

                }
                // Sends the same update parameters as the success path in a different order, with
                // loginId added once.
                params.put("teach", sbLearns.toString());
                params.put("tag", imagePathManager.gettag());
                params.put("tutorRelation", sbLesson.toString());
                params.put("tutornote", imagePathManager.getIntroduction());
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
                        if (data.status == 1) {
                            mloading.dismiss();
                            Toasty.success(BecomeTutorActivit.this, getString(R.string.ppc_toas_become_su), Toast.LENGTH_SHORT, true).show();
                            accountManager.updateTutorStatus(2);
                            startActivity(new Intent(BecomeTutorActivit.this, WaitResultActivity.class));
                            finish();
                        }
                    }
                });
            }
        }


        /**
         * A server error on either upload stops the chain: the loader is dismissed and no further
         * call is made.
         */
        @Override
        public void onApiError(String api, ApiError error) {
            mloading.dismiss();
        }


    }

}
