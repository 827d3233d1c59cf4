/*
 * Shows one tutor's public profile: the tutor id from the launching intent is sent to the detail
 * endpoint, and the reply fills the header, tags, counts, school, major, note, video and lesson
 * list. A cat loading view covers the screen from the request until any of its three callbacks
 * runs. Country and living-place names are looked up in the local database on a background
 * AsyncTask and written to their views when it finishes. Photo, contact and lesson-row clicks
 * start other screens using fields saved from the reply, so those fields stay null until the
 * detail call has completed.
 */
package com.obdefen.ui.main.up;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Course;
import com.obdefen.data.FreeTime;
import com.obdefen.data.UserHxInfo;
import com.obdefen.data.UserTutor;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.Tutor.BecomeTutor.bean.LessonInfo;
import com.obdefen.ui.Tutor.LessonInfoActivity;
import com.obdefen.ui.Tutor.TutorLessonAdapter;
import com.obdefen.ui.account.AccountsActivity;
import com.obdefen.ui.chat.ChatActivity;
import com.obdefen.ui.user.ShowBigImageActivity;
import com.obdefen.util.ImageLoader;
import com.obdefen.view.CircleImageView;
import com.roger.catloadinglibrary.CatLoadingView;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

/**
 * 导师详情界面
 *
 */
public class TutorInfoActivity extends AppCompatActivity implements View.OnClickListener,SuperBaseAdapter.OnItemClickListener {
    private ApiClient mApiClient;
    private DBUtils mDbUtils;
    /**
     * Tutor id taken from the "tutorId" extra; it is the detail request's id and is forwarded to
     * the chat and lesson screens.
     */
    private String id=null;
    /**
     * Chat user name and nickname copied from the detail reply; onClick uses them to build the
     * chat target.
     */
    private String hxid,hxname;
    private View vClickRelation;
    private CircleImageView ivPhoto;
    private TextView tvNickName,tvMajor,tvTeach,tvSchool,tvpopularity,tvuserstudent,tvTime;
    private ProgressDialog mPgDialog;
    private UserTutor mUserInfo;
    private Toolbar mToolbar;
    private SuperRecyclerView mLessonRecycler;
    private TutorLessonAdapter adapter;
    /**
     * Rows shown by the lesson adapter; the same list object is handed to the adapter, so adding
     * to it and calling notifyDataSetChanged refreshes the screen, and onItemClick indexes it by
     * position.
     */
    private List<LessonInfo> lists;
    /**
     * Raw courses from the reply, kept only so they can be turned into LessonInfo rows.
     */
    private ArrayList<Course> lessons;
    private ArrayList<FreeTime> timelist;
    private TextView tvcountry,tvliving;
    private TagView tagView2;
    private TextView tvage,tvStudent,tvTutornote;
    /**
     * Starts empty so the player can be set up before the reply; it is replaced by the reply's
     * videoPath.
     */
    private String videoPath="";
    private JCVideoPlayer mvideo;
    private CatLoadingView catLoadingView=new CatLoadingView();
    private Button btnClass;
    private ImageView sexig;
    /**
     * url and face both receive the reply's facefile: url is sent to the big-image screen, face to
     * the chat and lesson screens.
     */
    private String url,userid,face;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tutor_info);
        // The extra is read as a Serializable and cast, so it must have been put as a String; if
        // absent, id stays null.
        id=(String) getIntent().getSerializableExtra("tutorId");
        ivPhoto=(CircleImageView)findViewById(R.id.iv_tutor_info_my_icon);
        tvNickName=(TextView)findViewById(R.id.tv_tutor_info_name);
        sexig=(ImageView)findViewById(R.id.tutor_info_sex);
        tvage=(TextView)findViewById(R.id.tutor_info_age);
        tvcountry=(TextView)findViewById(R.id.tutor_info_country);
        tvpopularity=(TextView)findViewById(R.id.tv_tutor_info_popularity);
        tvuserstudent=(TextView)findViewById(R.id.tv_tutor_info_student);
        tvTeach=(TextView)findViewById(R.id.tv_tutor_info_teach);
        tvTutornote=(TextView) findViewById(R.id.tv_tutor_info_my_notes);
        tvTime=(TextView)findViewById(R.id.tv_tutor_info_time);
        mApiClient = ApiClient.getInstance(this);
        tagView2 = (TagView) findViewById(R.id.tutor_info_tag);
        vClickRelation=findViewById(R.id.lay_tutor_info_relation);
        mPgDialog=new ProgressDialog(this);
        mPgDialog.setCanceledOnTouchOutside(false);
        vClickRelation.setOnClickListener(this);
        mApiClient = ApiClient.getInstance(this);
        mToolbar = (Toolbar) findViewById(R.id.tutor_info_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lists = new ArrayList<>();
        timelist = new ArrayList<>();
        tvSchool=(TextView)findViewById(R.id.tv_tutor_info_scholl);
        tvMajor=(TextView)findViewById(R.id.tv_tutor_info_major);
        tvliving=(TextView)findViewById(R.id.tutor_info_living);
        mDbUtils = DBUtils.getInstance(getApplicationContext());
        mvideo=(JCVideoPlayer) findViewById(R.id.tutor_video);
        // A fixed drawable is the thumbnail, because the tutor's real video path is not known yet.
        mvideo.ivThumb.setImageResource(R.drawable.ppc_about_pop3);
        // Initial setup with the empty path; it is repeated in onComplete once a real path
        // arrives.
        mvideo.setUp(videoPath,getResources().getString(R.string.ppc_tutor_info_videonote), false);
        lessons = new ArrayList<>();
        mLessonRecycler=(SuperRecyclerView)findViewById(R.id.tutor_lesson_recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        adapter=new TutorLessonAdapter(this,lists);
        mLessonRecycler.setLayoutManager(llm);
        // Pull-to-refresh is off; the lessons come only from the single detail request below.
        mLessonRecycler.setRefreshEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("id",id);
        mLessonRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        ivPhoto.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
        // This is dismissed when the detail call completes or fails.
        catLoadingView.show(getSupportFragmentManager(), "");
        mApiClient.invoke("app/tutor/detail.json", params, UserTutor.class, new ApiCompleteListener<UserTutor>() {
                    @Override
                    public void onException(String api, Exception e) {
                        catLoadingView.dismiss();
                    }

                    @Override
                    public void onApiError(String api, ApiError error) {
                        catLoadingView.dismiss();
                    }

                    @Override
                    public void onComplete(String api, UserTutor data) {
                        catLoadingView.dismiss();
                        // Saved for onClick and onItemClick, which read these fields rather than
                        // the reply object.
                        hxid=data.hxusername;
                        hxname=data.nickname;
                        userid=data.id;
                        face=data.facefile;
                        ImageLoader.getSingleton().displayImage(data.facefile,getApplicationContext(),ivPhoto);
                        // The sex field is compared with two fixed codes; any other value leaves
                        // the icon as the layout set it.
                        if (data.sex.equals("29668")){
                            sexig.setImageResource(R.drawable.ppc_sex_boy);
                        }else if (data.sex.equals("29612")){
                            sexig.setImageResource(R.drawable.ppc_sex_girl);
                        }
                        // Only the first ten characters of the creation time are shown; a shorter
                        // string would make substring throw.
                        String time=data.tutorCreateTime.substring(0,10);
                        tvTime.setText(time);
                                    tvNickName.setText(data.nickname);
                                    mUserInfo=data;
                                    videoPath=data.videoPath;
                                    url=data.facefile;
                                    // The literal string "null" means no tags; otherwise the text
                                    // is split on commas, so "a,b" adds two tags, each with the
                                    // same fixed background color.
                                    if (!"null".equals(data.tag)){
                                        String[] arr = data.tag.split(",");
                                        for (int i=0;i<arr.length;i++){
                                            Tag tag = new Tag(arr[i]);
                                            tag.layoutColor = Color.parseColor("#99e542");
                                            tagView2.addTag(tag);
                                        }
                                    }

                        // Only the first taught entry is shown, its lan code turned into a label
                        // through the local database.
                        if (data.teach != null && data.teach.size()>0) {
                            tvTeach.setText(mDbUtils.getValue(data.teach.get(0).lan));
                        }
                        tvpopularity.setText(data.userBrowseTutor);
                        tvuserstudent.setText(data.studentCount);
                        // A reply value of the literal string "null" is treated as missing and
                        // shown as the no-data placeholder; the same rule applies to major and the
                        // note.
                        if ("null".equals(data.school)) {
                            tvSchool.setText(R.string.ppc_partner_info_nodata);
                        } else {
                            tvSchool.setText(data.school);
                        }
                        if ("null".equals(data.major)) {
                            tvMajor.setText(R.string.ppc_partner_info_nodata);
                        } else {
                            tvMajor.setText(data.major);
                        }
                        tvage.setText(data.age);
                        if ("null".equals(data.tutornote)) {
                            tvTutornote.setText(getString(R.string.ppc_partner_info_note_info));
                        }else {
                            tvTutornote.setText(data.tutornote);
                        }
                        // Lesson rows, the time list, the video setup and the background place
                        // lookup all sit inside this check, so a reply without claslist leaves all
                        // of them untouched.
                        if (data.claslist != null) {
                            // lessons is filled once per activity, so the loop below copies each
                            // course exactly once into lists.
                            lessons.addAll(data.claslist);
                            for (int i = 0; i < lessons.size(); i++) {
                                LessonInfo lesson = new LessonInfo();
                                lesson.setCourse(lessons.get(i).course);
                                lesson.setPay(lessons.get(i).pay);
                                lesson.setNote(lessons.get(i).note);
                                lists.add(lesson);
                            }
                            adapter.notifyDataSetChanged();
                            timelist.addAll(data.timelist);
                            // The video is set up again only when the path is not the string
                            // "null"; otherwise the empty initial setup stays.
                            if (!"null".equals(videoPath)) {
                                mvideo.setUp(videoPath, getResources().getString(R.string.ppc_tutor_info_videonote), false);
                            }
                            // Runs the place lookups off the main thread on a clone, so mUserInfo
                            // itself keeps the raw codes.
                            new AsyncTask<UserTutor, Integer, UserTutor>() {
                                    @Override
                                    protected UserTutor doInBackground(UserTutor... params) {
                                        UserTutor tutorOld = params[0];
                                        UserTutor tutorNew = tutorOld.clone();

                                        // Empty source fields are normalized to "" so the views
                                        // below never receive null.
                                        String nul = "";
                                        tutorNew.pay = TextUtils.isEmpty(tutorOld.pay)?nul:tutorOld.pay;
                                        tutorNew.school = TextUtils.isEmpty(tutorOld.school)?nul:tutorOld.school;
                                        tutorNew.major = TextUtils.isEmpty(tutorOld.major)?nul:tutorOld.major;
                                        // from is a "-" separated code; only the first segment is
                                        // looked up as a country name.
                                        String[] froms=tutorOld.from.split("-");
                                        tutorNew.from = TextUtils.isEmpty(froms[0])?nul:mDbUtils.getCountry(froms[0]);
                                        tutorNew.userBrowseTutor=TextUtils.isEmpty(tutorOld.userBrowseTutor)?nul:tutorOld.userBrowseTutor;
                                        tutorNew.studentCount=TextUtils.isEmpty(tutorOld.studentCount)?nul:tutorOld.studentCount;
                                        String liveCountry =  "";
                                        String liveProvince = "";
                                        String liveCity =  "";
                                        // living holds up to three "-" separated codes: country,
                                        // province, city.
                                        String[] lives = tutorOld.living.split("-");
                                        if (lives != null && lives.length > 0) {
                                            for (int i=0; i<lives.length; ++i) {
                                                // Each level is resolved only when the level above
                                                // resolved to a non-empty name, so a failed country
                                                // lookup drops the province and city.
                                                if (i == 0 && !TextUtils.isEmpty(lives[0])) liveCountry = mDbUtils.getCountry(lives[0]);
                                                if (i == 1  && !TextUtils.isEmpty(lives[1]) && !TextUtils.isEmpty(liveCountry)) liveProvince = mDbUtils.getProvinceOrCityName(lives[1]);
                                                if (i == 2  && !TextUtils.isEmpty(lives[2]) && !TextUtils.isEmpty(liveProvince)) liveCity = mDbUtils.getProvinceOrCityName(lives[2]);
                                            }
                                        }
                                        // Names are joined with spaces, e.g. codes "A-B-C"
                                        // resolving to Country, Province, City give "Country
                                        // Province City"; "A-B" gives "Country Province".
                                        if (!TextUtils.isEmpty(liveCountry)) {
                                            tutorNew.living = liveCountry;
                                            if (!TextUtils.isEmpty(liveProvince)) {
                                                tutorNew.living +=  (" " + liveProvince);
                                                if (!TextUtils.isEmpty(liveCity)) tutorNew.living += (" " + liveCity);
                                            }
                                        } else {
                                            tutorNew.living = "";
                                        }
                                        return tutorNew;
                                    }

                                    @Override
                                    protected void onPostExecute(UserTutor result) {
                                        // onPostExecute runs on the main thread, so the view
                                        // updates happen here rather than in doInBackground.
                                        tvcountry.setText(result.from);
                                        tvliving.setText(result.living);
                                    }
                                }.execute(mUserInfo);

                        }
                    }
                }

        );
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Handles the photo and contact-area clicks registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tutor_info_my_icon:
                // url is null until the detail reply arrives, so an early tap opens the viewer
                // without an image URL.
                startActivity(new Intent(this, ShowBigImageActivity.class).putExtra("url",url));
                break;
            case R.id.lay_tutor_info_relation:
                // Chat needs a logged-in account; otherwise the login screen is opened instead.
                if(AccountManager.getInstance(this).checkLogin()) {
                    UserHxInfo hxInfo=new UserHxInfo();
                    hxInfo.id=userid;
                    hxInfo.nickname=hxname;
                    hxInfo.hxUsername=hxid;
                    // The mode passed to ChatActivity is 0 when the viewer's own account id equals
                    // the tutor's user id, and 2 for anyone else.
                    if(AccountManager.getInstance(this).getAccount().id.equals(hxInfo.id)){
                        ChatActivity.showSingle(this,hxInfo, 0,id,face);
                    }else {
                        ChatActivity.showSingle(this,hxInfo, 2,id,face);
                    }

                }else {
                    AccountsActivity.showLogin(this);
                }
                break;
        }
    }


    @Override
    public void onItemClick(View view, Object item, int position) {
        // Opens one lesson's details; position indexes lists, the same list the adapter shows.
        Intent intent=new Intent(this,LessonInfoActivity.class);
        LessonInfo le=lists.get(position);
        intent.putExtra("lesson",le.getCourse());
        intent.putExtra("pay",le.getPay());
        intent.putExtra("note",le.getNote());
        intent.putExtra("id",id);
        intent.putExtra("url",face);
        startActivity(intent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow, enabled in onCreate, behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
