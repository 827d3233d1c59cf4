/*
 * Lets a user fill in a profile (nickname, sex, age, origin, residence, mother tongue, spoken and
 * learning languages, school, major, hobby, note, avatar and video) and submits it to the server
 * as an upload that carries the avatar file. On creation it reads the Account from its arguments,
 * shows the avatar, then asks the server for existing info; UserInfoApiListener fills the fields
 * and turns numeric codes into names through DBUtils on background AsyncTasks. Each row click
 * starts a picker activity with a request code, and onActivityResult stores the returned value in
 * a field and its TextView. Submit runs checkArgsValid, builds parameters from those fields and
 * uploads through CompleteInfoUploadListener, which may chain a second face upload before
 * returning the account with RESULT_OK. A ProgressDialog is shown around each request and
 * dismissed in the listener callbacks.
 */
package com.obdefen.ui.account;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.imnjh.imagepicker.SImagePicker;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.data.Account;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.api.utils.ApiUploadListener;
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
import com.obdefen.view.CircleImageView;
import com.werb.permissionschecker.PermissionChecker;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CompleteFragment extends BaseFragment implements OnClickListener {

    private static final String TAG = CompleteFragment.class.getSimpleName();

    /**
     * Public request code for the image picker; onActivityResult matches it to read the selected
     * or cropped avatar path.
     */
    public static final int REQUEST_CODE_AVATAR = 100;

    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;

    /**
     * Request codes for the picker activities; each value is matched by a case in
     * onActivityResult. The free-text editors and the video screen use the literals 101 and 60
     * instead.
     */
    private static final int REQ_SEX = 20;
    private static final int REQ_AGE = 27;
    private static final int REQ_FROM = 31;
    private static final int REQ_LIVE = 32;
    private static final int REQ_SPEAK = 41;
    private static final int REQ_SPEAK_T = 42;
    private static final int REQ_LEARN = 43;
    private static final int REQ_NAME = 51;
    private static final int REQ_SCHOOL = 52;
    private static final int REQ_MAJOR = 53;
    private static final int REQ_HOBBY = 54;



    private Uri imgUri;

    private ScrollView mContentView;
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



    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvFrom;
    private TextView tvLive;
    private TextView tvSpeak;
    private TextView tvHobby;
    private TextView tvName;
    private TextView tvSchool;
    private TextView tvMajor;
    private TextView tvcanSpeak;
    private TextView tvLearn;
    private EditText tvNote;
    private ImageView videoig;

    private CircleImageView civPhoto;
    private Button btnSubmit;

    private Account mAccount;
    private AccountManager mAccountManager;
    private ApiClient mApiClient;
    private DBUtils mDbUtils;
    private PermissionChecker permissionChecker;

    private ProgressDialog mPrgDialog;
    private RootViewManager mRootManager;
    private Calendar mCalendar;

    /**
     * Origin as sent to the server, in the form "<countryId>-0-0", built in onActivityResult or
     * from the server info.
     */
    private String  mFrom;
    private Country mFromCountry;
    /**
     * Residence as sent to the server, "<country>-<province>-<city>" with 0 for a missing part, or
     * the raw server string when loaded from existing info.
     */
    private String  mLive;
    private Country mLiveCountry;
    private Province mLiveProvince;
    private City mLiveCity;
    private Sex     mSex;
    /**
     * The chosen mother tongue; mmother mirrors its id as a string and is what gets submitted and
     * checked against the learning list.
     */
    private Language mLangSpeak;
    /**
     * Both lists are created in onCreateView and replaced wholesale by the lists that
     * CompleteLanActivity returns.
     */
    private ArrayList<Language> mLangSpeaks;
    private ArrayList<Language> mLangLearns;

    private String mNickname;
    /**
     * Path or URL of the avatar being displayed; checkArgsValid accepts it as proof of an avatar
     * even when mPhotoFile is null.
     */
    private String mFaceFile;
    /**
     * Local avatar file sent as "facefile" on submit; set by the picker or by the avatar download
     * thread.
     */
    private File mPhotoFile;
    private String  age;
    private String mmajor,mschool,mhooby,mmother;
    private String picpath;
    /**
     * Display text built up by the per-language tasks in UserInfoApiListener, one name appended
     * per finished task.
     */
    String learnstr = "",speakstr = "";

    private static final String PHOTO_FILE_NAME = "photo.jpg";
    private String mVideoPath = "";
    private String mIconPath = "";

    private String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The account travels in the arguments under "account"; onCreate reads it back from there, or
     * from saved state after recreation.
     */
    public static CompleteFragment newInstance(Account account) {

        CompleteFragment fragment = new CompleteFragment();

        Bundle args = new Bundle();
        args.putParcelable("account", account);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Singletons obtained first, because the account setup in onCreateView and both listeners
        // use them.
        mApiClient      = ApiClient.getInstance(getActivity());
        mAccountManager = AccountManager.getInstance(getActivity());
        mDbUtils        =  DBUtils.getInstance(getActivity().getApplicationContext());

        permissionChecker =  new PermissionChecker(getActivity());
        mCalendar = Calendar.getInstance();

        // After recreation the account comes from onSaveInstanceState, which writes it under the
        // same "account" key.
        if (savedInstanceState != null) {
            mAccount = savedInstanceState.getParcelable("account");
        } else {
            mAccount = getArguments().getParcelable("account");

            Log.i(TAG,"mAccount========"+(mAccount == null ? null : mAccount.faceFile));
        }

        // With no account nothing can be loaded or submitted, so the screen finishes at once.
        if (mAccount == null) {
            finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root manager inflates the layout into its own frame with a title bar; the back
        // button in that bar routes to onClick as lay_title_bar_back.
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);

        mContentView = (ScrollView)mRootManager.setContentView(R.layout.fragment_complete);
        mRootManager.setTitle(R.string.ppc_complete_title);
        mRootManager.setBackClick(this);

        // Created before any click can happen, because the language rows pass these lists to
        // CompleteLanActivity and the info tasks add to them.
        mLangLearns = new ArrayList<Language>();
        mLangSpeaks = new ArrayList<Language>();

        vLayClickSex = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_sex);
        vLayClickBirthday = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_birthday);
        vLayClickFrom = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_from);
        vLayClickLive = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_living);
        vLayClickSpeak = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_speak);
        vLayClickSpeakT = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_speak_second);
        vLayClickLearn = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_learn);
        vLayClickName = (RelativeLayout) mContentView.findViewById(R.id.complete_name_lay);
        vLayClickSchool = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_school);
        vLayClickMajor = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_major);
        vLayClickHobby = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_hobby);
        vLayClickVideo = (RelativeLayout) mContentView.findViewById(R.id.lay_complete_video);

        tvSex = (TextView) mContentView.findViewById(R.id.tv_complete_sex);
        tvBirthday = (TextView) mContentView.findViewById(R.id.tv_complete_birthday);
        tvFrom = (TextView) mContentView.findViewById(R.id.tv_complete_from);
        tvLive = (TextView) mContentView.findViewById(R.id.tv_complete_living);
        tvSpeak = (TextView) mContentView.findViewById(R.id.tv_complete_speak);
        tvName = (TextView) mContentView.findViewById(R.id.complete_name_text);
        tvHobby = (TextView) mContentView.findViewById(R.id.tv_complete_hobby);
        tvSchool = (TextView) mContentView.findViewById(R.id.tv_complete_school);
        tvMajor = (TextView) mContentView.findViewById(R.id.tv_complete_major);
        tvcanSpeak= (TextView) mContentView.findViewById(R.id.tv_complete_speak_second);
        tvLearn = (TextView) mContentView.findViewById(R.id.tv_complete_learn);
        tvNote = (EditText) mContentView.findViewById(R.id.et_complete_note);
        videoig = (ImageView) mContentView.findViewById(R.id.complete_video_ig);

        civPhoto = (CircleImageView) mContentView.findViewById(R.id.civ_complete_photo);
        btnSubmit = (Button) mContentView.findViewById(R.id.btn_complete_submit);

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

        civPhoto.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // Keeps the dialog up until a listener dismisses it, so the form can't be used while a
        // request runs.
        mPrgDialog.setCanceledOnTouchOutside(false);

        // Info is only loaded for a valid account; otherwise the form starts empty.
        if (mAccount != null && mAccount.checkValid()) {
            if (!TextUtils.isEmpty(mAccount.nickname)) {
                mNickname = mAccount.nickname;
                tvName.setText(mNickname);
            }

            if (!TextUtils.isEmpty(mAccount.faceFile)) {

                // A face path containing "qq" or "wx" is downloaded here on a worker thread and
                // saved as a PNG file on external storage, so that mPhotoFile holds a local file
                // the submit can upload. Any other path is only displayed.
                if (mAccount.faceFile.contains("qq")||mAccount.faceFile.contains("wx")){
                    // The millisecond timestamp makes the file name unique per download.
                    mIconPath = Environment.getExternalStorageDirectory() + "/ppc_" + System.currentTimeMillis() + ".png";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileOutputStream fos = null;
                            InputStream in = null;
                            try {
                                String url = mAccount.faceFile;
                                in = new URL(url).openStream();
                                Bitmap mBitmap = BitmapFactory.decodeStream(in);
                                mPhotoFile = new File(mIconPath);
                                mPhotoFile.createNewFile();
                                fos = new FileOutputStream(mPhotoFile);
                                // 把位图输出到指定的文件中
                                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                // View.post runs this on the UI thread, which is needed both to
                                // touch civPhoto and to update the account manager in step with
                                // the display.
                                civPhoto.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAccountManager.updatefaceFile(mIconPath);
                                        ImageLoader.getSingleton().displayImage(mIconPath, getActivity(), civPhoto);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (fos != null) {
                                        fos.close();
                                    }
                                    if (in != null) {
                                        in.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                } else {
                    // Shown as is and not copied to a file, so mPhotoFile stays unset unless the
                    // user picks a new image.
                    mFaceFile = mAccount.faceFile;
                    ImageLoader.getSingleton().displayImage(mFaceFile, getActivity(), civPhoto);
                }

            }

            // query complete info
            mPrgDialog.setMessage(null);
            mPrgDialog.show();

            // The account is saved before the query and the login info cleared right after; the
            // query itself only needs mAccount.id.
            mAccountManager.saveAccountInfo(mAccount);

            Map<String, String> params = new HashMap<String, String>();
            params.put("loginId", mAccount.id);
            // The reply arrives in UserInfoApiListener, which dismisses the dialog shown above and
            // fills the form.
            mApiClient.invoke("app/usercenter/userinfo.json", params, PartnerInfo2.class, new UserInfoApiListener());

            mAccountManager.clearLoginInfo();
        }

        return mRootManager.getRootView();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.lay_title_bar_back:
                finish();
                break;
            case R.id.civ_complete_photo:
                // The cropped image goes to a timestamped PNG on external storage; the picker's
                // result comes back under REQUEST_CODE_AVATAR.
                SImagePicker
                        .from(getActivity())
                        .pickMode(2)
                        .showCamera(true)
                        .cropFilePath(Environment.getExternalStorageDirectory() + "/crop_" + System.currentTimeMillis() + ".png")
                        .forResult(REQUEST_CODE_AVATAR);
                break;
            case R.id.complete_name_lay:
                // One editor serves name, school, major and hobby, all under request code 101; the
                // third argument ("1" to "4") comes back as the "code" extra so onActivityResult
                // knows which field to set.
                CompleteInfoEditActivity.showEditForResult(getActivity(),101,"1",mNickname);
                break;
            case R.id.lay_complete_sex:
                SelectActivity.showSexesForResult(getActivity(), REQ_SEX);
                break;
            case R.id.lay_complete_birthday:
                // Started from the activity, so its result reaches this fragment only if the
                // activity passes it on to onActivityResult.
                getActivity().startActivityForResult(new Intent().setClass(getActivity(), ComAgeActivity.class),REQ_AGE);
                break;
            case R.id.lay_complete_from:
                SelectActivity.showCountrysForResult(getActivity(), REQ_FROM);
                break;
            case R.id.lay_complete_living:
                SelectActivity.showCountrysAndCitysForResult(getActivity(), REQ_LIVE);
                break;
            case R.id.lay_complete_speak:
                SelectActivity.showLangsForResult(getActivity(), REQ_SPEAK);
                break;
            case R.id.lay_complete_speak_second:


                // The current list goes along so the editor can show what is already chosen; its
                // reply replaces the whole list under REQ_SPEAK_T.
                CompleteLanActivity.showEditlanForResult(getActivity(), REQ_SPEAK_T, false, true, mLangSpeaks, 1);
                break;
            case R.id.lay_complete_learn:
                 CompleteLanActivity.showEditlanForResult(getActivity(), REQ_LEARN, false, true, mLangLearns, 2);
                break;
            case R.id.lay_complete_school:
                CompleteInfoEditActivity.showEditForResult(getActivity(),101,"2",mschool);
                break;
            case R.id.lay_complete_major:
                CompleteInfoEditActivity.showEditForResult(getActivity(),101,"3",mmajor);
                break;
            case R.id.lay_complete_hobby:
                CompleteInfoEditActivity.showEditForResult(getActivity(),101,"4",mhooby);
                break;
            case R.id.lay_complete_video:
                // Passes the current video path, possibly empty, and reads the new one back under
                // request code 60.
                getActivity().startActivityForResult(new Intent(getActivity(),PlayActivity.class).putExtra("URL",mVideoPath).putExtra("type",11),60);
                break;
            case R.id.btn_complete_submit:

                // checkArgsValid shows its own warning for the first missing field, so nothing
                // more is done here when it fails.
                if (checkArgsValid()) {
                    if (mAccount != null && mAccount.checkValid()) {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("loginId", mAccount.id);
                        params.put("nickname", mNickname);
                        // mSex is non-null here, because checkArgsValid rejects a null sex.
                        params.put("sex", "" + mSex.id);
                        params.put("from", mFrom);
                        params.put("living", mLive);
                        params.put("hobby", mhooby);
                        params.put("major", mmajor);
                        params.put("school", mschool);
                        params.put("note", tvNote.getText().toString());

                        // remove duplicate languages via Set
                        Set<Language> set = new HashSet<Language>(mLangSpeaks);
                        mLangSpeaks = new ArrayList<Language>(set);
                        Set<Language> set1 = new HashSet<Language>(mLangLearns);
                        mLangLearns = new ArrayList<Language>(set1);

                        // Each list becomes a JSON array text built by hand. Speaking ids 3 (level
                        // 2) and 8 (level 1) give
                        // [{"ismothertongue":0,"lan":"3","level":2},{"ismothertongue":0,"lan":"8","level":1}];
                        // an empty list gives [].
                        StringBuilder sbSpeaks = new StringBuilder();
                        StringBuilder sbLearns = new StringBuilder();

                        sbSpeaks.append("[");
                        if (mLangSpeaks != null) {
                            Language language = null;

                            for (int i = 0, n = mLangSpeaks.size(); i < n; i++) {
                                language = mLangSpeaks.get(i);
                                if (i > 0) {
                                    sbSpeaks.append(",");
                                }

                                sbSpeaks.append("{\"ismothertongue\":0,");
                                sbSpeaks.append("\"lan\":\"" + language.id + "\",");
                                sbSpeaks.append("\"level\":" + language.level + "}");
                            }
                        }
                        sbSpeaks.append("]");

                        sbLearns.append("[");
                        if (mLangLearns != null) {
                            Language language = null;

                            for (int i = 0, n = mLangLearns.size(); i < n; i++) {
                                language = mLangLearns.get(i);
                                if ( i > 0) {
                                    sbLearns.append(",");
                                }

                                sbLearns.append("{\"ismothertongue\":0,");
                                sbLearns.append("\"lan\":\"" + language.id + "\",");
                                sbLearns.append("\"level\":" + language.level + "}");
                            }
                        }
                        sbLearns.append("]");

                        params.put("speak", sbSpeaks.toString());
                        params.put("learning", sbLearns.toString());

                        // The mother tongue goes as its own parameter; the "speak" entries always
                        // carry ismothertongue 0.
                        params.put("mothertongue",mmother);


                        // An empty age, either never chosen or cleared by the secret choice in
                        // REQ_AGE, is sent as the literal "9999".
                        if (TextUtils.isEmpty(age)) {
                            params.put("age","9999");
                        } else {
                            params.put("age", "" + age);
                        }

                        Map<String, File> files = new HashMap<String, File>();
                        // mPhotoFile may be null when the avatar is only the URL in mFaceFile; the
                        // upload then carries no fresh local file.
                        files.put("facefile", mPhotoFile);

                        // The reply goes to a listener whose mFaceUpload is false, so on success
                        // it may send a second face upload.
                        mApiClient.upload("app/completeInfo.json", params, files, new CompleteInfoUploadListener());

                        mPrgDialog.setMessage(getString(R.string.ppc_complete_submit_doing));
                        mPrgDialog.show();

                        // Login info is cleared as soon as the upload starts, not after it
                        // succeeds.
                        mAccountManager.clearLoginInfo();
                    } else {
                        Toasty.warning(getActivity(),getString(R.string.ppc_complete_invalid),Toast.LENGTH_SHORT,true).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putParcelable("account", mAccount);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case reads the extras its picker returns; most cases act only on RESULT_OK, because
        // on other codes data may be null.
        switch(requestCode){
            case REQ_SEX:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Sex sex = data.getParcelableExtra("data");
                        if (sex != null) {
                            // The field and its label change only if the new sex differs from the
                            // current one.
                            if (mSex == null || mSex.id != sex.id) {
                                mSex = sex;
                                tvSex.setText(mSex.name);
                            }
                        }
                        break;
                }
                break;
            case REQ_AGE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // When the age screen returns the same text as the ppc_comm_secret
                        // resource, the age is stored as empty; submit then sends "9999".
                        String secret = getResources().getString(R.string.ppc_comm_secret);

                        String Newage = data.getStringExtra("age");

                        if (Newage.equals(secret)) {

                            age = "";

                            tvBirthday.setText(""+age);
                        } else {
                            age = Newage;

                            tvBirthday.setText(""+age);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case REQ_FROM:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        mFromCountry = data.getParcelableExtra("data");

                        // Origin only records a country; province and city are always sent as 0.
                        // Country id 7 gives "7-0-0" and the label shows its name; a null country
                        // clears both.
                        String of = "";
                        mFrom = "";
                        if (mFromCountry != null) {
                            of = mFromCountry.name;
                            mFrom = mFromCountry.id + "-0-0";
                        }
                        tvFrom.setText(of);
                        break;
                }
                break;
            case REQ_LIVE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        mLiveCountry = data.getParcelableExtra("country");
                        mLiveProvince = data.getParcelableExtra("province");
                        mLiveCity = data.getParcelableExtra("city");

                        // Each level is added only if the one above it exists, and missing levels
                        // are filled with 0. Country 7 with province 3 and no city gives "7-3-0",
                        // labelled "<country> <province>"; country only gives "7-0-0"; no country
                        // gives "".
                        String live = "";
                        mLive = "";
                        if (mLiveCountry != null) {
                            live = mLiveCountry.name;

                            mLive = "" + mLiveCountry.id;
                            if (mLiveProvince != null) {
                                live += " " + mLiveProvince.name;

                                mLive += "-" + mLiveProvince.id;
                                if (mLiveCity != null) {
                                    live += " " + mLiveCity.name;

                                    mLive += "-" + mLiveCity.id;
                                } else {
                                    mLive += "-0";
                                }
                            } else {
                                mLive += "-0-0";
                            }
                        }
                        tvLive.setText(live);
                        break;
                }

                break;
            case REQ_SPEAK:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Language language = data.getParcelableExtra("data");
                        if (language != null) {
                            if (mLangSpeak == null || mLangSpeak.id != language.id) {
                                mLangSpeak = language;
                                tvSpeak.setText(mLangSpeak.name);
                                // The id is kept as a string, because checkArgsValid parses it
                                // back to compare with the learning languages and submit sends it
                                // as "mothertongue".
                                mmother = String.valueOf(mLangSpeak.id);
                            }
                        }
                        break;
                }
                break;
            case REQ_SPEAK_T:
                switch(resultCode){
                    case Activity.RESULT_OK:
                        // The old list is cleared and then replaced by the returned list, so the
                        // label shows only the new choice, names separated by spaces.
                        mLangSpeaks.clear();
                        mLangSpeaks = data.getParcelableArrayListExtra("data");

                        String names ="";
                        for (int i = 0; i < mLangSpeaks.size() ; i ++ ) {
                            names = names + mLangSpeaks.get(i).name + " ";
                        }
                        tvcanSpeak.setText(names);
                        break;
                }
                break;
            case REQ_LEARN:
                switch(resultCode){
                    case Activity.RESULT_OK:
                        mLangLearns.clear();
                        mLangLearns = data.getParcelableArrayListExtra("data");

                        String names ="";
                        for (int i = 0; i < mLangLearns.size() ; i ++ ) {
                            names = names + mLangLearns.get(i).name + " ";
                        }
                        tvLearn.setText(names);
                        break;
                }
                break;
            case 60:
                // A non-OK result keeps the previous video path and icon.
                if (resultCode != Activity.RESULT_OK) break;
                mVideoPath = data.getStringExtra("result");
                // The literal string "null" is treated like an empty path, so the video icon is
                // set only for a real path.
                if(!TextUtils.isEmpty(mVideoPath) && !mVideoPath.equals("null"))
                    videoig.setImageResource(R.drawable.ppc_tutor_complete);
                break;
            case REQUEST_CODE_AVATAR:
                // Checked without the result code: the avatar changes only when the picker returns
                // at least one path, and only the first path is used.
                ArrayList<String> pathList = data == null ? null : data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                if (pathList != null && pathList.size() > 0) {
                    mPhotoFile = new File(pathList.get(0));
                    // Both fields point at the same local file, so checkArgsValid passes on either
                    // check and the submit uploads this file.
                    mFaceFile = mPhotoFile.getPath();
                    ImageLoader.getSingleton().displayImage(mFaceFile, getActivity(), civPhoto);
                }
                // Also handed to the base class, unlike the other handled request codes.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK){
                    String str = data.getStringExtra("code");
                    // The "code" extra matches the value given to CompleteInfoEditActivity in
                    // onClick; any other code is ignored.
                    switch (str) {
                        case "1":
                            mNickname = data.getStringExtra("result");
                            tvName.setText(mNickname);
                            break;
                        case "2":
                            mschool = data.getStringExtra("result");
                            tvSchool.setText(mschool);
                            break;
                        case "3":
                            mmajor = data.getStringExtra("result");
                            tvMajor.setText(mmajor);
                            break;
                        case "4":
                            mhooby = data.getStringExtra("result");
                            tvHobby.setText(mhooby);
                            break;
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Handles the reply to the info upload and, with mFaceUpload set, the reply to the chained
     * face upload. Either success path that ends the flow finishes the screen with RESULT_OK and
     * the entered values.
     */
    private class CompleteInfoUploadListener implements ApiUploadListener {

        /**
         * False for the first upload started by submit; set to true only on the listener made for
         * the second upload, which stops a third.
         */
        private boolean mFaceUpload;

        @Override
        public void onProgressUpdate(String api, String name, int percent) {

        }

        @Override
        public void onComplete(String api, JSONObject result) {
            Log.e("ceshi","2");
            Log.e("ceshi","result: "+ result);

            // Success means a JSON reply with "status" equal to 1; a missing status reads as -1
            // and goes to the failure branch.
            if (result != null && result.optInt("status", -1) == 1) {

                if (mPrgDialog.isShowing()) {
                    mPrgDialog.dismiss();
                }

                // After the first successful upload, if an avatar path is known, the face file is
                // sent again on its own, built from the "facefile" path the server returned. The
                // same listener class handles that reply with mFaceUpload set.
                if (!mFaceUpload && !TextUtils.isEmpty(mFaceFile)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("loginId", mAccount.id);

                    Map<String, File> files = new HashMap<String, File>();
                    // Stored in the fragment field so the error callbacks of the chained upload
                    // can still put it in the result intent.
                    path = result.optString("facefile");
                    File ifile = new File(path);
                    files.put("facefile", ifile);

                    CompleteInfoUploadListener faceListener = new CompleteInfoUploadListener();
                    faceListener.mFaceUpload = true;
                    mApiClient.upload("app/completeInfo.json", params, files, faceListener);
                } else {

                    // Status 2 is set on the account returned to the caller in every path that
                    // finishes with success.
                    mAccount.activationStatus = 2;

                    //set Intent
                    Intent intent = getIntent();
                    intent.putExtra("data", mAccount);
                    intent.putExtra("name", mNickname);
                    intent.putExtra("age", String.valueOf(age));
                    intent.putExtra("from", mFrom);
                    intent.putExtra("sex", String.valueOf(mSex.id));
                    path = result.optString("facefile");
                    intent.putExtra("path", path);
                    // The account manager gets the same nickname, age, origin and sex that go into
                    // the result intent.
                    mAccountManager.updateInfo(mNickname, String.valueOf(age), mFrom, String.valueOf(mSex.id));

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }


            } else {
                if (mPrgDialog.isShowing()) {
                    mPrgDialog.dismiss();
                }
                Toasty.error(getActivity(),getString(R.string.ppc_comm_fail),Toast.LENGTH_SHORT,true).show();
            }
        }

        @Override
        public void onException(String api, Exception e) {
            // Nothing is saved when the info upload itself fails: the error shows and the screen
            // stays. A failed face upload still finishes the screen with RESULT_OK and the values
            // entered, as the info was saved.
            if (!mFaceUpload) {
                CompleteFragment.this.onException(api, e);
                return;
            }
            // The face-upload failure branches below set the same result, with the server path
            // kept from the first reply.
            if (api == "app/completeInfo.json") {
                if (mPrgDialog.isShowing()) {
                    mPrgDialog.dismiss();
                }

                mAccount.activationStatus = 2;

                //set Intent
                Intent intent = getIntent();
                intent.putExtra("data", mAccount);
                intent.putExtra("name", mNickname);
                intent.putExtra("age", String.valueOf(age));
                intent.putExtra("from", mFrom);
                intent.putExtra("sex", String.valueOf(mSex.id));
                intent.putExtra("path", path);
                mAccountManager.updateInfo(mNickname, String.valueOf(age), mFrom, String.valueOf(mSex.id));

                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                if (mPrgDialog.isShowing()) {
                    mPrgDialog.dismiss();
                }

                mAccount.activationStatus = 2;

                //set Intent
                Intent intent = getIntent();
                intent.putExtra("data", mAccount);
                intent.putExtra("name", mNickname);
                intent.putExtra("age", String.valueOf(age));
                intent.putExtra("from", mFrom);
                intent.putExtra("sex", String.valueOf(mSex.id));
                intent.putExtra("path", path);
                mAccountManager.updateInfo(mNickname, String.valueOf(age), mFrom, String.valueOf(mSex.id));

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onApiError(String api, ApiError error) {
            // A failure of the first upload goes to the fragment's handler, which dismisses the
            // dialog and leaves the screen open.
            if (!mFaceUpload) {
                CompleteFragment.this.onApiError(api, error);
                return;
            }
            // For the face upload, only an error matching this API name finishes the screen; any
            // other name is ignored here.
            if (api == "app/completeInfo.json") {
                if (mPrgDialog.isShowing()) {
                    mPrgDialog.dismiss();
                }

                mAccount.activationStatus = 2;

                //set Intent
                Intent intent = getIntent();
                intent.putExtra("data", mAccount);
                intent.putExtra("name", mNickname);
                intent.putExtra("age", String.valueOf(age));
                intent.putExtra("from", mFrom);
                intent.putExtra("sex", String.valueOf(mSex.id));
                intent.putExtra("path", path);
                mAccountManager.updateInfo(mNickname, String.valueOf(age), mFrom, String.valueOf(mSex.id));

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Dismisses the progress dialog before the base class handles the error, so a failed request
     * never leaves the form blocked.
     */
    @Override
    public void onException(String api, Exception e) {

        if (mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
        }

        super.onException(api,e);
    }

    @Override
    public void onApiError(String api, ApiError error) {

        if (mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
        }

        super.onApiError(api, error);
    }

    /**
     * check data valid
     */
    private boolean checkArgsValid() {

        // Checks run in a fixed order, and only the first missing item is reported, with a single
        // toast; required are nickname, sex, origin, mother tongue, residence, a language in
        // mLangSpeak, a non-empty learning list and an avatar.
        boolean isValid = true;

        if (TextUtils.isEmpty(mNickname)) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_name_null_tips),Toast.LENGTH_SHORT,true).show();

            isValid = false;
        } else if (mSex == null) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_sex_null_tips),Toast.LENGTH_SHORT,true).show();

            isValid = false;
        }
        else if (mFromCountry == null) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_from_null_tips),Toast.LENGTH_SHORT,true).show();

            isValid = false;
        } else if (mmother == null) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_speak_null_tips),Toast.LENGTH_SHORT,true).show();

            isValid = false;
        } else if (mLiveCountry == null) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_live_null_tips),Toast.LENGTH_SHORT,true).show();

            isValid = false;
        } else if (mLangSpeak == null) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_speak_null_tips),Toast.LENGTH_SHORT,true).show();

            isValid = false;
        } else if (mLangLearns == null || mLangLearns.size() <= 0) {
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_learn_null_tips),Toast.LENGTH_SHORT,true).show();


            isValid = false;
        }else if(TextUtils.isEmpty(mFaceFile) && (mPhotoFile==null || !mPhotoFile.exists())){
            Toasty.warning(getActivity(),getString(R.string.ppc_complete_photo_null_tips),Toast.LENGTH_SHORT,true).show();

            isValid = false;
        }else{
            // Reached only when every field is present; a learning language equal to the mother
            // tongue is rejected. With mmother "5" and a learning id 5, the repeat toast shows and
            // false is returned.
            for (int i=0;i<mLangLearns.size();i++){
                if (mLangLearns.get(i).id == Integer.parseInt(mmother)){
                    Toasty.warning(getActivity(),getString(R.string.ppc_complete_repeat_null_tips),Toast.LENGTH_SHORT,true).show();

                    isValid = false;
                    return false;
                }
            }

        }

        return isValid;
    }

    /**
     * Server path of the face file, taken from the upload reply and put into the result intent as
     * "path".
     */
    private String path;



    /**
     * Fills the form from the server's saved info. Plain text fields are set right away on the UI
     * thread; coded fields (sex, origin, residence, mother tongue, languages) are turned into
     * names on background tasks and set when those finish.
     */
    private class UserInfoApiListener implements ApiCompleteListener<PartnerInfo2> {

        @Override
        public void onComplete(String api, final PartnerInfo2 data) {

            if (mPrgDialog.isShowing()) {
                mPrgDialog.dismiss();
            }

            // The server sends the string "null" for empty values, so such fields are left
            // unchanged; each field is compared on its own.
            if (!data.nickname.equals("null")) {
                mNickname = data.nickname;
                tvName.setText(mNickname);
            }

            if (!data.hobby.equals("null")){
                 mhooby = data.hobby;
                 tvHobby.setText(mhooby);
            }

            if (!data.school.equals("null")){
                mschool = data.school;
                tvSchool.setText(mschool);
            }

            if (!data.major.equals("null")){
                mmajor = data.major;
                tvMajor.setText(mmajor);
            }

            if (!data.facefile.equals("null")) {
                mFaceFile = data.facefile;
                ImageLoader.getSingleton().displayImage(mFaceFile, getActivity(), civPhoto);
            }

            // The age is stored for submit but the birthday label is not set here.
            if (!data.ages.equals("null")) {
                age = data.ages;
            }

            if (!data.note.equals("null")) {
                tvNote.setText(data.note);
            }

            if(!TextUtils.isEmpty(data.videoUrl) && !data.videoUrl.equals("null")){
                mVideoPath = data.videoUrl;
                videoig.setImageResource(R.drawable.ppc_tutor_complete);
            }

            // The database lookups run off the UI thread. The task returns the raw info and a
            // clone with names in place of codes, so onPostExecute can keep ids from the old copy
            // and names from the new.
            new AsyncTask<PartnerInfo2, Integer, PartnerInfo2[]>() {
                @Override
                protected PartnerInfo2[] doInBackground(PartnerInfo2... params) {
                    PartnerInfo2 infoOld = params[0];
                    PartnerInfo2 infoNew = infoOld.clone();

                    // set sex
                    infoNew.sex = (TextUtils.isEmpty(infoOld.sex) ? "" : mDbUtils.getValue(infoOld.sex));
                    // An empty lookup result becomes "", so later checks can test with isEmpty
                    // alone.
                    infoNew.sex = (TextUtils.isEmpty(infoNew.sex) ? "" : infoNew.sex);

                    // set from
                    String[] froms = infoOld.from.split("-");
                    if (froms != null && froms.length > 0) {
                        if (!TextUtils.isEmpty(froms[0])) {
                            infoNew.from = mDbUtils.getCountry(froms[0]);
                        }
                    }
                    infoNew.from = (TextUtils.isEmpty(infoNew.from) ? "" : infoNew.from);

                    // set live
                    String[] lives = infoOld.living.split("-");
                    String liveCountry = "";
                    String liveProvince = "";
                    String liveCity = "";
                    if (lives != null && lives.length > 0) {
                        for (int i = 0; i < lives.length; i++) {
                            if (i == 0) {
                                if (!TextUtils.isEmpty(lives[0])) {
                                    liveCountry = mDbUtils.getCountry(lives[0]);
                                }
                            }
                            if (i == 1) {
                                if (!TextUtils.isEmpty(lives[1]) && !TextUtils.isEmpty(liveCountry)) {
                                    liveProvince = mDbUtils.getProvinceOrCityName(lives[1]);
                                }
                            }
                            if (i == 2) {
                                if (!TextUtils.isEmpty(lives[2]) && !TextUtils.isEmpty(liveProvince)) {
                                    liveCity = mDbUtils.getProvinceOrCityName(lives[2]);
                                }
                            }
                        }
                    }

                    // The display text joins the names found with spaces; an unknown country makes
                    // it empty.
                    if (!TextUtils.isEmpty(liveCountry)) {
                        infoNew.living = liveCountry;
                        if (!TextUtils.isEmpty(liveProvince)) {
                            infoNew.living = infoNew.living + " " + liveProvince;
                            if (!TextUtils.isEmpty(liveCity)) {
                                infoNew.living = infoNew.living + " " + liveCity;
                            }
                        }
                    } else {
                        infoNew.living = "";
                    }


                    // set mother tongue
                    infoNew.mothertongue = (TextUtils.isEmpty(infoOld.mothertongue) ? "" : mDbUtils.getValue(infoOld.mothertongue));
                    infoNew.mothertongue = (TextUtils.isEmpty(infoNew.mothertongue) ? "" : infoNew.mothertongue);


                    return new PartnerInfo2[] { infoOld, infoNew };
                }

                @Override
                protected void onPostExecute(PartnerInfo2[] result) {
                    PartnerInfo2 infoOld = result[0];
                    PartnerInfo2 infoNew = result[1];

                    // set speak and learn
                    if (data.learning != null && data.learning.size() > 0) {
                        for (int i = 0 ; i < data.learning.size() ; i++) {

                            final Language lan = new Language();
                            lan.id = Integer.parseInt(data.learning.get(i).lan);
                            lan.level = Integer.parseInt(data.learning.get(i).level);

                            com.obdefen.data.Language temp = data.learning.get(i);
                            new AsyncTask<com.obdefen.data.Language, Integer, com.obdefen.data.Language>() {
                                @Override
                                protected com.obdefen.data.Language doInBackground(com.obdefen.data.Language... p1) {
                                    com.obdefen.data.Language lanOld = p1[0];
                                    com.obdefen.data.Language lanNew = lanOld.clone();

                                    // An empty code gives a null name, and that name is still
                                    // added to the list.
                                    lanNew.lan = (TextUtils.isEmpty(lanOld.lan) ? null : mDbUtils.getValue(lanOld.lan));

                                    return lanNew;
                                }
                                @Override
                                protected void onPostExecute(com.obdefen.data.Language py) {

                                    lan.name = py.lan;
                                    mLangLearns.add(lan);
                                    learnstr+="  "+lan.name;
                                    tvLearn.setText(learnstr);
                                }
                            }.execute(temp);
                        }
                    }

                    if (data.speak != null && data.speak.size() > 0) {
                        for (int i = 0 ; i < data.speak.size() ; i++) {

                            final Language lan = new Language();
                            lan.id = Integer.parseInt(data.speak.get(i).lan);
                            lan.level = Integer.parseInt(data.speak.get(i).level);

                            com.obdefen.data.Language temp = data.speak.get(i);
                            new AsyncTask<com.obdefen.data.Language, Integer, com.obdefen.data.Language>() {
                                @Override
                                protected com.obdefen.data.Language doInBackground(com.obdefen.data.Language... p1) {
                                    com.obdefen.data.Language lanOld = p1[0];
                                    com.obdefen.data.Language lanNew = lanOld.clone();

                                    lanNew.lan = (TextUtils.isEmpty(lanOld.lan) ? null : mDbUtils.getValue(lanOld.lan));

                                    return lanNew;
                                }
                                @Override
                                protected void onPostExecute(com.obdefen.data.Language py) {

                                    lan.name = py.lan;
                                    mLangSpeaks.add(lan);
                                    speakstr +="  "+ lan.name;
                                    tvcanSpeak.setText(speakstr);
                                }
                            }.execute(temp);
                        }
                    }

                    // The id comes from the raw code and the name from the lookup; the sex is set
                    // only when the lookup found a name.
                    if (!TextUtils.isEmpty(infoNew.sex)) {
                        mSex = new Sex();
                        mSex.id = Integer.valueOf(infoOld.sex);
                        mSex.name = infoNew.sex;

                        tvSex.setText(mSex.name);
                    }

                    if (!TextUtils.isEmpty(infoNew.from)) {
                        mFromCountry = new Country();
                        // The country id is the first segment of the raw origin, and mFrom is
                        // rebuilt in the "<id>-0-0" form that submit sends.
                        mFromCountry.id = Integer.valueOf(infoOld.from.split("-")[0]);
                        mFromCountry.name = infoNew.from;

                        mFrom = mFromCountry.id + "-0-0";
                        tvFrom.setText(mFromCountry.name);
                    }

                    if (!TextUtils.isEmpty(infoNew.living)) {
                        mLiveCountry = new Country();
                        // The country id is the first segment, but the name holds the full joined
                        // text, and mLive keeps the raw server string unchanged for submit.
                        mLiveCountry.id = Integer.valueOf(infoOld.living.split("-")[0]);
                        mLiveCountry.name = infoNew.living;

                        mLive = infoOld.living;

                        tvLive.setText(mLiveCountry.name);
                    }

                    // Set first so an unresolved mother tongue clears the label; when resolved,
                    // the field, the label and mmother are all set from it.
                    tvSpeak.setText(infoNew.mothertongue);
                    if (!TextUtils.isEmpty(infoNew.mothertongue)) {
                        mLangSpeak = new Language();
                        mLangSpeak.id = Integer.valueOf(infoOld.mothertongue);
                        mLangSpeak.name = infoNew.mothertongue;
                        tvSpeak.setText(mLangSpeak.name);
                        mmother = String.valueOf(mLangSpeak.id);
                    }
                }
            }.execute(data);
        }

        /**
         * Both error callbacks go to the fragment's handlers, which dismiss the dialog shown
         * before the query.
         */
        @Override
        public void onException(String api, Exception e) {

            CompleteFragment.this.onException(api, e);
        }

        @Override
        public void onApiError(String api, ApiError error) {
            CompleteFragment.this.onApiError(api, error);
        }
    }
}
