/*
 * A profile-editing screen for the signed-in user. On creation it requests the user's current
 * profile and fills each field from the reply; coded values such as sex, country, place and
 * languages are turned into names by database lookups off the main thread. Each row starts a
 * picker or editor activity, and onActivityResult writes the returned choice into member fields
 * and labels. Submit reads those same fields, checks them, and uploads the profile with an
 * optional head image. On success it uploads a new video if one was recorded, and otherwise closes
 * the screen. The initial load and the picker results both write the shared member fields, so
 * whichever comes last wins.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imnjh.imagepicker.SImagePicker;
import com.prirovio.partner.Application;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.data.Account;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.api.utils.ApiUploadListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.up.PartnerInfo2;
import com.obdefen.db.DBUtils;
import com.obdefen.db.data.City;
import com.obdefen.db.data.Country;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Province;
import com.obdefen.db.data.Sex;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.Video.PlayActivity;
import com.obdefen.ui.select.ComAgeActivity;
import com.obdefen.ui.select.SelectActivity;
import com.obdefen.ui.user.CompleteInfoEditActivity;
import com.obdefen.ui.user.CompleteLanActivity;
import com.obdefen.util.ImageLoader;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * One click handler serves every editable row and the submit button by switching on the view id.
 * The request codes below route each activity result back to the field it edits.
 */
public class UpdataUserInfoFragment extends BaseFragment implements View.OnClickListener {



    /**
     * These request codes, plus 100 (avatar), 101 (text edits) and 61 (video), are the cases of
     * onActivityResult's switch, so they must all stay distinct. Any other code falls through to
     * the default branch.
     */
    private static final int REQ_SEX = 20;
    private static final int REQ_AGE = 27;
    private static final int REQ_FROM = 31;
    private static final int REQ_LIVE = 32;
    private static final int REQ_SPEAK = 41;
    private static final int REQ_SPEAK_T = 42;
    private static final int REQ_LEARN = 43;

    private AccountManager mAccountManager;
    private ApiClient mApiClient;
    private Account mAccount;

    private Calendar mCalendar;
    private Sex mSex;
    /**
     * mFrom holds the country id padded with two zero parts, so country 12 is "12-0-0". mLive
     * holds country, province and city ids joined by "-", with 0 for each missing level.
     */
    private String mFrom;
    private String mLive;
    private Country mFromCountry;
    private Country mLiveCountry;
    private Province mLiveProvince;
    private City mLiveCity;
    /**
     * mLangSpeak is the mother tongue; whenever it is set, mmother gets its id as a string, which
     * checkArgsValid parses and submit sends.
     */
    private Language mLangSpeak;
    /**
     * The languages being learned; submit rejects an empty list and any entry whose id equals the
     * mother tongue's.
     */
    private ArrayList<Language> mLangLearns;

    /**
     * A single dialog reused for submit progress; each completion and failure path checks
     * isShowing before dismissing it.
     */
    private ProgressDialog mPrgDialog;

    private RelativeLayout vLayClickSex;
    private RelativeLayout vLayClickBirthday;
    private RelativeLayout vLayClickFrom;
    private RelativeLayout vLayClickLive;
    private RelativeLayout vLayClickSpeak;
    private RelativeLayout vLayClickSpeakT;
    private RelativeLayout vLayClickLearn;
    private RelativeLayout vLayClickName;
    private RelativeLayout vLayClickSchool;
    private RelativeLayout vLayClickMajor;
    private RelativeLayout vLayClickHobby;
    private RelativeLayout vLayClickVideo;

    private LinearLayout vLayClickImg;

    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvFrom;
    private TextView tvLive;
    private TextView tvSpeak;
    private EditText tvNote;
    private TextView tvName;
    private TextView tvHobby;
    private TextView tvSchool;
    private TextView tvMajor;
    private TextView tvcanSpeak;
    private TextView tvLearn;
    private Button btnSubmit;
    private ImageView videoig;
    private ImageView cig;

    /**
     * An empty age means none is set; submit then sends the fixed value 9999 instead.
     */
    private String age;
    /**
     * True only when the video result names an existing local file. The completion listener
     * uploads the video only when this flag is set and mVideoPath is non-empty.
     */
    private boolean mVideoChanged;
    /**
     * Holds either the server's video URL from the initial load or the path returned by the video
     * screen. Submit treats it as a file only when mVideoChanged is set.
     */
    private String mVideoPath = "";
    private String mNickname;
    /**
     * The mother tongue id as text. It is written wherever mLangSpeak is set, and checkArgsValid
     * parses it to compare against learned-language ids.
     */
    private String mmother;
    /**
     * These three text fields may hold the literal "null" from the server or the fixed marker
     * '请输入' set after an empty edit. onClick turns both into "" before opening the editor.
     */
    private String mhooby;
    private String mmajor;
    private String mschool;
    private RootViewManager mRootManager;
    private DBUtils mDbUtils;
    /**
     * The other languages spoken. Submit deduplicates this list and sends it as a JSON array under
     * "speak".
     */
    private ArrayList<Language> mLangSpeaks;
    /**
     * The head image sent with submit. It is set either by the cache lookup thread in onCreateView
     * or by a picked avatar, whichever writes last.
     */
    private File file;
    public UpdataUserInfoFragment() {
        // Required empty public constructor
    }


    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static UpdataUserInfoFragment newInstance() {
        UpdataUserInfoFragment fragment = new UpdataUserInfoFragment();
        return fragment;
    }

    /**
     * Builds the helpers and binds every row to this listener. It then fires the profile request,
     * whose reply is handled by UserInfoApiListener. Views and lists are created fresh here, so a
     * re-created view starts empty until that reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mContentView = inflater.inflate(R.layout.fragment_updata_user_info, container, false);

        // A local Account whose only field written here is nickname, at submit. It is saved in
        // onSaveInstanceState.
        mAccount = new Account();
        mApiClient = ApiClient.getInstance(getActivity());
        mAccountManager = AccountManager.getInstance(getActivity());
        mDbUtils = DBUtils.getInstance(getActivity().getApplicationContext());
        mCalendar = Calendar.getInstance();
        mLangLearns = new ArrayList<Language>();
        mLangSpeaks = new ArrayList<Language>();
        // Reset with each view so the language labels, which are built by appending, do not carry
        // over text from a previous view.
        learnstr = "";
        speakstr = "";

        vLayClickSex = (RelativeLayout) mContentView.findViewById(R.id.lay_update_sex);
        vLayClickBirthday = (RelativeLayout) mContentView.findViewById(R.id.lay_update_birthday);
        vLayClickFrom = (RelativeLayout) mContentView.findViewById(R.id.lay_update_from);
        vLayClickLive = (RelativeLayout) mContentView.findViewById(R.id.lay_update_living);
        vLayClickSpeak = (RelativeLayout) mContentView.findViewById(R.id.lay_update_speak);
        vLayClickSpeakT = (RelativeLayout) mContentView.findViewById(R.id.lay_update_speak_second);
        vLayClickLearn = (RelativeLayout) mContentView.findViewById(R.id.lay_update_learn);
        vLayClickName = (RelativeLayout) mContentView.findViewById(R.id.update_name_lay);
        vLayClickSchool = (RelativeLayout) mContentView.findViewById(R.id.lay_update_school);
        vLayClickMajor = (RelativeLayout) mContentView.findViewById(R.id.lay_update_major);
        vLayClickHobby = (RelativeLayout) mContentView.findViewById(R.id.lay_update_hobby);
        vLayClickVideo = (RelativeLayout) mContentView.findViewById(R.id.lay_update_video);
        vLayClickImg = (LinearLayout) mContentView.findViewById(R.id.update_headig_lay);

        tvSex = (TextView) mContentView.findViewById(R.id.tv_update_sex);
        tvBirthday = (TextView) mContentView.findViewById(R.id.tv_update_birthday);
        tvFrom = (TextView) mContentView.findViewById(R.id.tv_update_from);
        tvLive = (TextView) mContentView.findViewById(R.id.tv_update_living);
        tvSpeak = (TextView) mContentView.findViewById(R.id.tv_update_speak);
        tvNote = (EditText) mContentView.findViewById(R.id.et_update_note);
        tvName = (TextView) mContentView.findViewById(R.id.update_name_text);
        tvHobby = (TextView) mContentView.findViewById(R.id.tv_update_hobby);
        tvSchool = (TextView) mContentView.findViewById(R.id.tv_update_school);
        tvMajor = (TextView) mContentView.findViewById(R.id.tv_update_major);
        tvcanSpeak = (TextView) mContentView.findViewById(R.id.tv_update_speak_second);
        tvLearn = (TextView) mContentView.findViewById(R.id.tv_update_learn);
        videoig = (ImageView) mContentView.findViewById(R.id.update_partner_video_ig);
        cig = (ImageView) mContentView.findViewById(R.id.civ_update_photo);
        btnSubmit = (Button) mContentView.findViewById(R.id.btn_update_submit);

        mPrgDialog = new ProgressDialog(getActivity());

        vLayClickSex.setOnClickListener(this);
        vLayClickBirthday.setOnClickListener(this);
        vLayClickFrom.setOnClickListener(this);
        vLayClickLive.setOnClickListener(this);
        vLayClickSpeak.setOnClickListener(this);
        vLayClickSpeakT.setOnClickListener(this);
        vLayClickLearn.setOnClickListener(this);
        vLayClickName.setOnClickListener(this);
        vLayClickSchool.setOnClickListener(this);
        vLayClickMajor.setOnClickListener(this);
        vLayClickHobby.setOnClickListener(this);
        vLayClickVideo.setOnClickListener(this);
        vLayClickImg.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);


        // Only taps outside the dialog are blocked from closing it; the back key can still cancel
        // it.
        mPrgDialog.setCanceledOnTouchOutside(false);
        Map<String, String> params = new HashMap<>();

        // The login id comes from the stored account and keys both the profile request and the
        // submit.
        params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
        mApiClient.invoke("app/usercenter/userinfo.json", params, PartnerInfo2.class, new UserInfoApiListener());


        // The cache lookup runs off the main thread and assigns file only when it finishes. A
        // submit made before that, or with no cached head image, attaches none.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looks up the local cached copy of the account's face image. A null path leaves
                // file unchanged.
                String mFacePath= ImageLoader.getSingleton().getImgPathFromCache(getActivity(),AccountManager.getInstance(getActivity()).getAccount().faceFile);
                if (mFacePath != null) file=new File(mFacePath);
            }
        }).start();

        return mContentView;
    }

    /**
     * The selection and edit rows start activities on the host activity, so their results come
     * back through onActivityResult with the request code used here.
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            // Single-pick mode with camera and cropping. The crop path carries the current time,
            // so each pick writes a new file under external storage.
            case R.id.update_headig_lay:
                SImagePicker
                        .from(getActivity())
                        .pickMode(2)
                        .showCamera(true)  // show camera
                        .cropFilePath(Environment.getExternalStorageDirectory() + "/crop_" + System.currentTimeMillis() + ".png")
                        .forResult(UpdataUserInfoFragment.REQUEST_CODE_AVATAR);
                break;
            // All four text edits share request code 101. The string "1" to "4" names the field,
            // and it returns in the result's "code" extra so onActivityResult knows which field to
            // update.
            case R.id.update_name_lay:
                CompleteInfoEditActivity.showEditForResult(getActivity(), 101,"1",mNickname);
                break;
            case R.id.lay_update_sex:
                SelectActivity.showSexesForResult(getActivity(), REQ_SEX);
                break;
            case R.id.lay_update_birthday:
                getActivity().startActivityForResult(new Intent().setClass(getActivity(), ComAgeActivity.class), REQ_AGE);
                break;
            case R.id.lay_update_from:
                SelectActivity.showCountrysForResult(getActivity(), REQ_FROM);
                break;
            case R.id.lay_update_living:
                SelectActivity.showCountrysAndCitysForResult(getActivity(), REQ_LIVE);
                break;
            case R.id.lay_update_speak:
                SelectActivity.showLangsForResult(getActivity(),REQ_SPEAK);
                break;
            case R.id.lay_update_speak_second:
                // Both language editors receive the current list so it can be edited in place. The
                // last argument, 1 for spoken and 2 for learned, tells the editor which list it is
                // editing.
                CompleteLanActivity.showEditlanForResult(getActivity(),REQ_SPEAK_T,false,true,mLangSpeaks,1);
                break;
            case R.id.lay_update_learn:
                CompleteLanActivity.showEditlanForResult(getActivity(),REQ_LEARN,false,true,mLangLearns,2);
                break;
            case R.id.lay_update_school:
                // Clears the server's literal "null" or the fixed marker '请输入' so the editor opens
                // with empty text rather than either string.
                if (mschool == null || mschool.equals("null")||mschool.equals("请输入")){
                    mschool="";
                }
                CompleteInfoEditActivity.showEditForResult(getActivity(), 101,"2",mschool);
                break;
            case R.id.lay_update_major:
                if (mmajor == null || mmajor.equals("null")||mmajor.equals("请输入")){
                    mmajor="";
                }
                CompleteInfoEditActivity.showEditForResult(getActivity(), 101,"3",mmajor);
                break;
            case R.id.lay_update_hobby:
                if (mhooby == null || mhooby.equals("null")||mhooby.equals("请输入")){
                    mhooby="";
                }
                CompleteInfoEditActivity.showEditForResult(getActivity(), 101,"4",mhooby);
                break;
            case R.id.lay_update_video:
                // Passes the current video URL or path under "URL" with type 11. The returned
                // "result" extra replaces mVideoPath.
                getActivity().startActivityForResult(new Intent(getActivity(), PlayActivity.class).putExtra("URL", mVideoPath).putExtra("type", 11), REQUEST_CODE_VIDEO);
                break;
            case R.id.btn_update_submit:
                // Nothing is sent unless checkArgsValid passes, which also guarantees that mSex,
                // mFromCountry, mLiveCountry and mLangSpeak are non-null below.
                if (checkArgsValid()) {

                    mPrgDialog.setMessage(getString(R.string.ppc_complete_submit_doing));
                    mPrgDialog.show();

                    Map<String, String> params = new HashMap<>();
                    params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                    params.put("nickname", mNickname);
                    params.put("sex", mSex.id + "");
                    // mFrom and mLive go in their id-string form, e.g. "12-0-0" and "12-34-0", not
                    // the display names.
                    params.put("from", mFrom);
                    params.put("living", mLive);
                    params.put("hobby",mhooby);
                    params.put("major",mmajor);
                    params.put("school",mschool);
                    params.put("note", tvNote.getText().toString());


                    StringBuilder sbSpeaks = new StringBuilder();
                    StringBuilder sbLearns = new StringBuilder();

                    //去重
                    Set<Language> set = new HashSet<>(mLangSpeaks);
                    mLangSpeaks = new ArrayList<>(set);
                    Set<Language> set1 = new HashSet<>(mLangLearns);
                    mLangLearns = new ArrayList<>(set1);
                    // The JSON is built by hand: each entry looks like
                    // {"ismothertongue":0,"lan":"<id>","level":<level>}. For example, ids 3 (level
                    // 2) and 5 (level 1) give
                    // [{"ismothertongue":0,"lan":"3","level":2},{"ismothertongue":0,"lan":"5","level":1}],
                    // and an empty list gives "[]".
                    sbSpeaks.append("[");
                    if (mLangSpeaks != null) {
                        for (int i = 0, n = mLangSpeaks.size(); i < n; i++) {
                            Language lan = mLangSpeaks.get(i);
                            if (i > 0) {
                                sbSpeaks.append(",");
                            }
                            sbSpeaks.append("{\"ismothertongue\":0,");
                            sbSpeaks.append("\"lan\":\"" + lan.id + "\",");
                            sbSpeaks.append("\"level\":" +lan.level+"}");

                        }
                    }
                    sbSpeaks.append("]");
                    sbLearns.append("[");
                    if (mLangLearns != null) {
                        for (int i = 0, n = mLangLearns.size(); i < n; i++) {
                            Language lan = mLangLearns.get(i);
                            if (i > 0) {
                                sbLearns.append(",");
                            }
                            sbLearns.append("{\"ismothertongue\":0,");
                            sbLearns.append("\"lan\":\"" + lan.id + "\",");
                            sbLearns.append("\"level\":" +lan.level+"}");

                        }
                    }
                    sbLearns.append("]");
                    params.put("speak", sbSpeaks.toString());
                    params.put("learning", sbLearns.toString());
                    params.put("mothertongue", mmother);

                    // The head image goes under the key "file" only when one exists; otherwise the
                    // upload carries no file part.
                    Map<String, File> files = new HashMap<>();
                    if (file!=null){
                        files.put("file", file);
                    }

                    if (TextUtils.isEmpty(age)) {
                        params.put("age",9999+"");
                    } else {
                        params.put("age", age+"");
                    }

                    mPrgDialog.setMessage(getString(R.string.ppc_complete_submit_doing));
                    mPrgDialog.show();
                    mAccount.nickname = mNickname;
                    // The reply goes to CompleteheadUploadListener, which stores the returned face
                    // path and then continues through CompleteInfoApiListener.
                    mApiClient.upload("app/completeInfo.json", params, files, new CompleteheadUploadListener());
                }
                break;
        }
    }


    /**
     * Stores the local Account under "account" before the superclass saves its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("account", mAccount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case UpdataUserInfoFragment.REQUEST_CODE_AVATAR:
                //头像获取
                if (resultCode != Activity.RESULT_OK) break;
                // The picker returns its selection under "EXTRA_RESULT_SELECTION". Only the first
                // path is used.
                ArrayList<String> mResults = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                if (mResults != null && mResults.size() > 0) {
                    file=new File(mResults.get(0));
                    // The local path is saved as the account's face file at once, so the avatar
                    // shows before any upload. The server's path replaces it after a successful
                    // submit.
                    AccountManager.getInstance(getActivity()).updatefaceFile(mResults.get(0));
                    ImageLoader.getSingleton().displayImage(AccountManager.getInstance(getActivity()).getAccount().faceFile, getActivity(), cig);
                }
                break;
            case 101://资料编辑后的返回
                if (resultCode==Activity.RESULT_OK){
                    String code=data.getStringExtra("code");
                    // The code extra selects the field. For school, major and hobby, an empty
                    // result is stored as the fixed marker '请输入', which onClick clears again
                    // before the next edit.
                    switch (code){
                        case "1":
                            mNickname = data.getStringExtra("result");
                            tvName.setText(mNickname);
                            break;
                        case "2":
                            mschool = data.getStringExtra("result");
                            if (mschool.equals("")){
                                mschool="请输入";
                            }
                            tvSchool.setText(mschool);
                            break;
                        case "3":
                            mmajor = data.getStringExtra("result");
                            if (mmajor.equals("")){
                                mmajor="请输入";
                            }
                            tvMajor.setText(mmajor);
                            break;
                        case "4":
                            mhooby = data.getStringExtra("result");
                            if (mhooby.equals("")){
                                mhooby="请输入";
                            }
                            tvHobby.setText(mhooby);
                            break;
                    }
                }
                break;

            case REQ_SEX:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Ignores a null result and a sex equal to the current one, so the label
                        // is only rewritten on a real change.
                        Sex sex = data.getParcelableExtra("data");
                        if (sex != null && (mSex == null || mSex.id != sex.id)) {
                            mSex = sex;
                            tvSex.setText(mSex.name);
                        }
                        break;
                }
                break;

            case REQ_AGE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // If the age screen returns the text of resource ppc_comm_secret, age
                        // becomes empty, which clears the label and makes submit send 9999.
                        String secret=getResources().getString(R.string.ppc_comm_secret);
                        String agei=data.getStringExtra("age");
                        if (agei.equals(secret)){
                            age = "";
                            tvBirthday.setText(age + "");
                        }else {
                            age = agei;
                            tvBirthday.setText(age + "");
                        }

                        break;
                }
                break;

            case REQ_FROM:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        mFromCountry = (Country) data.getParcelableExtra("data");

                        String fromValue = "";
                        mFrom = "";
                        if (mFromCountry != null) {
                            fromValue = mFromCountry.name;
                            // A null country leaves both mFrom and the label empty, and
                            // checkArgsValid then rejects submit because mFromCountry is null.
                            mFrom = "" + mFromCountry.id + "-0-0";
                        }
                        tvFrom.setText(fromValue);

                        break;
                }
                break;

            case REQ_LIVE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The id string gets a part per level, with 0 for each missing level.
                        // Country 12 with province 34 and no city gives "12-34-0" and a label of
                        // the two names joined by a space. Country alone gives "12-0-0".
                        mLiveCountry = (Country) data.getParcelableExtra("country");
                        mLiveProvince = (Province) data.getParcelableExtra("province");
                        mLiveCity = (City) data.getParcelableExtra("city");

                        String liveValue = "";
                        mLive = "";
                        if (mLiveCountry != null) {
                            liveValue = mLiveCountry.name;
                            mLive = "" + mLiveCountry.id;
                            if (mLiveProvince != null) {
                                liveValue += (" " + mLiveProvince.name);
                                mLive += ("-" + mLiveProvince.id);
                                if (mLiveCity != null) {
                                    liveValue += (" " + mLiveCity.name);
                                    mLive += ("-" + mLiveCity.id);
                                } else {
                                    mLive += "-0";
                                }
                            } else {
                                mLive += "-0-0";
                            }
                        }
                        tvLive.setText(liveValue);


                        break;
                }
                break;

            case REQ_SPEAK:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Language lang = data.getParcelableExtra("data");
                        // Only a different language replaces the mother tongue; mmother is kept in
                        // step for validation and submit.
                        if (lang != null && (mLangSpeak == null || mLangSpeak.id != lang.id)) {

                            mLangSpeak = lang;
                            tvSpeak.setText(mLangSpeak.name);
                            mmother=String.valueOf(mLangSpeak.id);
                        }
                        break;
                }
                break;

            case REQ_SPEAK_T:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String langT = "";
                        // The returned list replaces the field. The label is each name followed by
                        // a space, so a list of A and B shows "A B ".
                        mLangSpeaks.clear();
                        mLangSpeaks = data.getParcelableArrayListExtra("data");

                        for (int i=0;i<mLangSpeaks.size();i++){
                            String tlan=mLangSpeaks.get(i).name;
                            langT=langT+tlan+" ";
                        }
                        tvcanSpeak.setText(langT);
                        break;

                }
                break;

            case REQ_LEARN:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String langs="";
                        mLangLearns.clear();
                        mLangLearns =data.getParcelableArrayListExtra("data");

                        for (int i=0;i<mLangLearns.size();i++){
                            String tlan=mLangLearns.get(i).name;
                            langs=langs+tlan+" ";
                        }
                        tvLearn.setText(langs);

                        break;
                }
                break;
            case REQUEST_CODE_VIDEO:
                // Only a returned local file (a new recording) marks the video changed. The icon
                // changes only for a non-empty path that is not the text "null".
                if (resultCode != Activity.RESULT_OK) break;
                // A remote URL is not a local file, so returning the unchanged server video leaves
                // mVideoChanged false and it is not uploaded again.
                mVideoPath = data.getStringExtra("result");
                mVideoChanged = new File(mVideoPath).isFile();
                if (!TextUtils.isEmpty(mVideoPath) && !mVideoPath.equals("null")) {
                    videoig.setImageResource(R.drawable.ppc_tutor_complete);
                }
                break;
            default:
                // Codes not handled here go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * 检查参数合法性.
     */
    private boolean checkArgsValid() {
        // Checks run in a fixed order: nickname, sex, origin, residence, mother tongue, then
        // learned languages. The first failure shows a warning and returns false, so only one
        // message appears per tap. Last, any learned language whose id equals the parsed mother
        // tongue id is rejected.
        boolean flag = true;
        if (TextUtils.isEmpty(mNickname)) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_name_null_tips), Toast.LENGTH_SHORT,true).show();
            return false;
        }else if (mSex == null) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_sex_null_tips), Toast.LENGTH_SHORT,true).show();
            return false;
        }else if (mFromCountry == null) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_from_null_tips), Toast.LENGTH_SHORT,true).show();
            return false;
        } else if (mLiveCountry == null) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_live_null_tips), Toast.LENGTH_SHORT,true).show();
            return false;
        } else if (mLangSpeak == null) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_speak_null_tips), Toast.LENGTH_SHORT,true).show();
            return false;
        }  else if (mLangLearns == null || mLangLearns.size() <= 0) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_learn_null_tips), Toast.LENGTH_SHORT,true).show();
            return false;
        } else {
            //判断学习语言是否与母语重复
            if (mLangLearns != null && mLangLearns.size()>0){
                for(int i=0;i<mLangLearns.size();i++){
                    if (mLangLearns.get(i).id==Integer.parseInt(mmother)){
                        Toasty.warning(getActivity(),getString(R.string.ppc_complete_repeat_null_tips), Toast.LENGTH_SHORT,true).show();
                        return false;
                    }
                }
            }
        }
        return flag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static final int REQUEST_CODE_AVATAR = 100;
    public static final int REQUEST_CODE_VIDEO = 61;

    /**
     * No API call receives this listener directly; CompleteheadUploadListener calls onComplete
     * with null data once the profile upload succeeds. It updates the stored account, then either
     * uploads the new video or closes the screen.
     */
    private class CompleteInfoApiListener implements ApiCompleteListener<ApiStatus> {

        @Override
        public void onComplete(String api, ApiStatus data) {
            //更新本地账户信息
            mAccountManager.updateInfo(mNickname, age+"", mFrom, mSex.name);
            // The dialog is dismissed before the video upload starts, so that upload shows no
            // progress. Its outcome is reported only by CompleteInfoUploadListener's toasts.
            if (!TextUtils.isEmpty(mVideoPath) && mVideoChanged) {
                if (mPrgDialog.isShowing()) mPrgDialog.dismiss();
                Map<String, String> params = new HashMap<>();
                params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);

                Map<String, File> files = new HashMap<>();
                File ifile = new File(mVideoPath);
                files.put("videofile", ifile);

                Toasty.success(getActivity(),getString(R.string.ppc_toast_post_info_success), Toast.LENGTH_SHORT,true).show();
                // finish happens only after this upload succeeds; if it fails, the screen stays
                // open even though the profile was already saved.
                mApiClient.upload("app/partner/uploadVedio", params, files, new CompleteInfoUploadListener());
            } else {
                if (mPrgDialog.isShowing()) mPrgDialog.dismiss();
                finish();
            }
        }

        @Override
        public void onException(String api, Exception e) {
            if (mPrgDialog.isShowing()) mPrgDialog.dismiss();
        }

        @Override
        public void onApiError(String api, ApiError error) {
            if (mPrgDialog.isShowing()) mPrgDialog.dismiss();
        }

    }

    /**
     * Handles the app/completeInfo.json response. The server's "facefile" path is stored in the
     * account and shown, then CompleteInfoApiListener uploads a new video or closes the screen.
     * Every callback dismisses the dialog.
     */
    private class CompleteheadUploadListener implements ApiUploadListener {

        @Override
        public void onComplete(String api, JSONObject result) {
            Toasty.success(getActivity(),getString(R.string.ppc_toast_post_headimg_success), Toast.LENGTH_SHORT,true).show();

            // optString yields "" when the reply has no "facefile", and that empty value is then
            // stored as the account's face file.
            String path= result.optString("facefile");

            AccountManager.getInstance(getActivity()).updatefaceFile(path);
            if (mPrgDialog != null&& mPrgDialog.isShowing()) {
                mPrgDialog.dismiss();
            }

            ImageLoader.getSingleton().displayImage(path, getActivity(), cig);
            // Runs the after-profile step in-process rather than through a new request. The null
            // data is never read there.
            new CompleteInfoApiListener().onComplete(api, null);
        }

        @Override
        public void onProgressUpdate(String api, String name, int progress) {

        }

        @Override
        public void onException(String api, Exception e) {
            Toasty.error(getActivity(),getString(R.string.ppc_toast_post_headimg_fail), Toast.LENGTH_SHORT,true).show();
            if (mPrgDialog != null&& mPrgDialog.isShowing()) {
                mPrgDialog.dismiss();
            }
        }

        @Override
        public void onApiError(String api, ApiError error) {
            if (mPrgDialog != null&& mPrgDialog.isShowing()) {
                mPrgDialog.dismiss();
            }
           Toasty.error(getActivity(),getString(R.string.ppc_toast_post_headimg_fail), Toast.LENGTH_SHORT,true).show();
        }
    }

    /**
     * Handles the video upload. Only success closes the screen; a failure shows a warning and
     * leaves the user on the form.
     */
    private class CompleteInfoUploadListener implements ApiUploadListener {

        @Override
        public void onComplete(String api, JSONObject result) {
            Toasty.success(getActivity(),getString(R.string.ppc_toast_post_video_success), Toast.LENGTH_SHORT,true).show();
            finish();
        }

        @Override
        public void onProgressUpdate(String api, String name, int progress) {

        }

        @Override
        public void onException(String api, Exception e) {
            Toasty.warning(getActivity(),getString(R.string.ppc_toast_post_video_fail), Toast.LENGTH_SHORT,true).show();
        }

        @Override
        public void onApiError(String api, ApiError error) {
            Toasty.warning(getActivity(),getString(R.string.ppc_toast_post_video_fail), Toast.LENGTH_SHORT,true).show();
        }
    }

    /**
     * Fills the form from the server profile. Plain text fields are set here on the main thread,
     * and coded fields go through the AsyncTask below for database lookups. The dialog is
     * dismissed on every outcome, though it is not shown for this request.
     */
    private class UserInfoApiListener implements ApiCompleteListener<PartnerInfo2> {

        @Override
        public void onComplete(String api, final PartnerInfo2 data) {
            if (mPrgDialog.isShowing()) mPrgDialog.dismiss();
            ImageLoader.getSingleton().displayImage(data.facefile,Application.getAppContext(),cig);
            ArrayList<com.obdefen.data.Language> llans=new ArrayList<>();
            llans.addAll(data.learning);
            // The server's age text is taken as-is; an empty value keeps the birthday label
            // unchanged but still clears age.
            age=data.ages;
            // A server value replaces the field only when it differs. An empty server nickname
            // keeps whatever was already there.
            if (!TextUtils.isEmpty(data.nickname)){
                if (TextUtils.isEmpty(mNickname)||!mNickname.equals(data.nickname)){
                    mNickname=data.nickname;
                    tvName.setText(mNickname);
                }
            }
            if (!TextUtils.isEmpty(data.hobby)){
                if (TextUtils.isEmpty(mhooby)|| !mhooby.equals(data.hobby)){
                    mhooby=data.hobby;
                    tvHobby.setText(mhooby);
                }if (mhooby.equals("null")){
                    tvHobby.setText("请输入");
                }
                }
        if (!TextUtils.isEmpty(data.school)){
            if (TextUtils.isEmpty(mschool)||!mschool.equals(data.school)){
                mschool=data.school;
                tvSchool.setText(mschool);
            }if (mschool.equals("null")){
                tvSchool.setText("请输入");
            }
        }
            if (!TextUtils.isEmpty(data.major)){
                if (TextUtils.isEmpty(mmajor)|| !mmajor.equals(data.major)){
                    mmajor=data.major;
                    tvMajor.setText(mmajor);
                }if (mmajor.equals("null")){
                    tvMajor.setText("请输入");
                }
            }
            // A note equal to the text "null" is not shown.
            if (!data.note.equals("null")){
                tvNote.setText(data.note);
            }
            // Records the server video, and clears mVideoChanged so a submit without a new
            // recording does not upload it again.
            if (!TextUtils.isEmpty(data.videoUrl)&&!data.videoUrl.equals("null")){
                mVideoPath=data.videoUrl;
                mVideoChanged = false;
                videoig.setImageResource(R.drawable.ppc_tutor_complete);
            }
            if (!TextUtils.isEmpty(data.ages)){
                age = data.ages;
                tvBirthday.setText(age + "");
            }
            // The profile is cloned so infoOld keeps the raw codes and infoNew gets the looked-up
            // names. onPostExecute then rebuilds each selection with ids from infoOld and names
            // from infoNew.
            new AsyncTask<PartnerInfo2, Integer, PartnerInfo2[]>(){

                @Override
                protected PartnerInfo2[] doInBackground(PartnerInfo2... params) {
                    PartnerInfo2 infoOld = params[0];
                    PartnerInfo2 infoNew = infoOld.clone();
                    //查表获取
                    infoNew.sex = TextUtils.isEmpty(infoOld.sex) ? "" : mDbUtils.getValue(infoOld.sex);
                    infoNew.sex = TextUtils.isEmpty(infoNew.sex) ? "" : infoNew.sex;

                    // Only the first "-" part is looked up. For example, "12-0-0" resolves country
                    // 12.
                    String[] froms = infoOld.from.split("-");
                    if (froms != null && froms.length > 0) {
                        if (!TextUtils.isEmpty(froms[0])) {
                            infoNew.from=mDbUtils.getCountry(froms[0]);
                        }
                    }
                    infoNew.from = TextUtils.isEmpty(infoNew.from) ? "" : infoNew.from;

                    // Each level is looked up only if the one before it resolved. With "12-34-0",
                    // the city part "0" is still looked up because it is not empty, and a blank
                    // result simply leaves the city out of the name.
                    String[] lives = infoOld.living.split("-");
                    String living = "";
                    String livingPro = "";
                    String livingCity = "";
                    if (lives != null && lives.length > 0) {
                        for (int i = 0; i < lives.length; i++) {
                            if (i == 0) {
                                if (!TextUtils.isEmpty(lives[0])) {
                                    living=mDbUtils.getCountry(lives[0]);
                                }
                            }
                            if (i == 1) {
                                if (!TextUtils.isEmpty(lives[1])&&!TextUtils.isEmpty(living)) {
                                    livingPro=mDbUtils.getProvinceOrCityName(lives[1]);
                                }
                            }
                            if (i == 2) {
                                if (!TextUtils.isEmpty(lives[2])&&!TextUtils.isEmpty(livingPro)) {
                                    livingCity=mDbUtils.getProvinceOrCityName(lives[2]);
                                }
                            }
                        }
                    }
                    // Resolved names are joined by spaces; if the country did not resolve, living
                    // becomes "" and mLiveCountry is left unset.
                    if (!TextUtils.isEmpty(living)) {
                        infoNew.living=living;
                        if (!TextUtils.isEmpty(livingPro)) {
                            infoNew.living+=( " " + livingPro);
                            if (!TextUtils.isEmpty(livingCity)) {
                                infoNew.living+=(" " + livingCity);
                            }
                        }
                    } else {
                        infoNew.living="";
                    }
                    infoNew.mothertongue = TextUtils.isEmpty(infoOld.mothertongue) ? "" : mDbUtils.getValue(infoOld.mothertongue);
                    infoNew.mothertongue = TextUtils.isEmpty(infoNew.mothertongue) ? "" : infoNew.mothertongue;
                    // Returns both copies because the ids must come from infoOld and the display
                    // text from infoNew.
                    return new PartnerInfo2[] { infoOld, infoNew };
                }

                @Override
                protected void onPostExecute(PartnerInfo2[] result) {
                    PartnerInfo2 infoOld = result[0];
                    PartnerInfo2 infoNew = result[1];

                    // Each learned language gets its own lookup task. Its id and level are parsed
                    // from the server's strings, and only its name waits for the database.
                    for(int i=0;i<data.learning.size();i++){
                        final Language lan=new Language();
                        lan.id=Integer.parseInt(data.learning.get(i).lan);
                        lan.level= Integer.parseInt(data.learning.get(i).level);
                        final com.obdefen.data.Language lan1=data.learning.get(i);
                        new  AsyncTask<com.obdefen.data.Language, Integer, com.obdefen.data.Language>(){
                            @Override
                            protected com.obdefen.data.Language doInBackground(com.obdefen.data.Language... params) {
                                com.obdefen.data.Language lanOld = params[0];
                                com.obdefen.data.Language lanNew = lanOld.clone();
                                //查表获取
                                lanNew.lan = TextUtils.isEmpty(lanOld.lan) ? null : mDbUtils.getValue(lanOld.lan);
                                return lanNew;
                            }

                            @Override
                            protected void onPostExecute(com.obdefen.data.Language result) {
                                lan.name=result.lan;
                                // Entries arrive one at a time as their lookups finish. Until all
                                // have, mLangLearns and the label hold only part of the list, and
                                // a submit in that window sends the partial list.
                                mLangLearns.add(lan);
                                // learnstr starts empty with each view, and each name is
                                // appended with two leading spaces.
                                learnstr=learnstr+ "  " +lan.name;
                                tvLearn.setText(learnstr);
                            }
                        }.execute(lan1);
                    }

                    for(int i=0;i<data.speak.size();i++){
                        final Language lan=new Language();
                        lan.id=Integer.parseInt(data.speak.get(i).lan);
                        lan.level= Integer.parseInt(data.speak.get(i).level);
                        final com.obdefen.data.Language lan1=data.speak.get(i);
                        new  AsyncTask<com.obdefen.data.Language, Integer, com.obdefen.data.Language>(){
                            @Override
                            protected com.obdefen.data.Language doInBackground(com.obdefen.data.Language... params) {
                                com.obdefen.data.Language lanOld = params[0];
                                com.obdefen.data.Language lanNew = lanOld.clone();
                                //查表获取
                                lanNew.lan = TextUtils.isEmpty(lanOld.lan) ? null : mDbUtils.getValue(lanOld.lan);
                                return lanNew;
                            }

                            @Override
                            protected void onPostExecute(com.obdefen.data.Language result) {
                                lan.name=result.lan;
                                mLangSpeaks.add(lan);
                                speakstr=speakstr+ "  " +lan.name;
                                tvcanSpeak.setText(speakstr);
                            }
                        }.execute(lan1);
                    }
                    // Set before the check so an unresolved mother tongue clears the label.
                    tvSpeak.setText(infoNew.mothertongue);
                    if (!TextUtils.isEmpty(infoNew.mothertongue)) {
                        mLangSpeak = new Language();
                        // The id comes from the raw server code in infoOld, while the name comes
                        // from the lookup.
                        mLangSpeak.id = Integer.valueOf(infoOld.mothertongue);
                        mLangSpeak.name=infoNew.mothertongue;
                        tvSpeak.setText(mLangSpeak.name);
                        mmother=String.valueOf(mLangSpeak.id);
                    }
                    if (!TextUtils.isEmpty(infoNew.sex)) {
                        mSex = new Sex();
                        mSex.id = Integer.valueOf(infoOld.sex);
                        mSex.name = infoNew.sex;
                        tvSex.setText(mSex.name);
                    }
                    if (!TextUtils.isEmpty(infoNew.from)) {
                        mFromCountry = new Country();
                        mFromCountry.id = Integer.valueOf(infoOld.from.split("-")[0]);
                        mFromCountry.name = infoNew.from;

                        // Rebuilt as country id plus "-0-0", the same form the origin picker
                        // produces.
                        mFrom = mFromCountry.id + "-0-0";
                        tvFrom.setText(mFromCountry.name);
                    }
                    if (!TextUtils.isEmpty(infoNew.living)) {
                        mLiveCountry = new Country();
                        mLiveCountry.id = Integer.valueOf(infoOld.living.split("-")[0]);
                        // The country's name field receives the full joined place name. mLive
                        // keeps the server's raw id string, which is sent back unchanged unless
                        // the place is picked again.
                        mLiveCountry.name = infoNew.living;

                         mLive = infoOld.living;
                        tvLive.setText(mLiveCountry.name);
                    }
                }
            }.execute(data);
        }

        @Override
        public void onException(String api, Exception e) {
            if (mPrgDialog.isShowing()) mPrgDialog.dismiss();
        }

        @Override
        public void onApiError(String api, ApiError error) {
            if (mPrgDialog.isShowing()) mPrgDialog.dismiss();
        }
    }

    /**
     * Label text built by appending two spaces and a name as each language lookup finishes.
     * onCreateView resets both to "".
     */
    String learnstr="";
    String speakstr="";
}
