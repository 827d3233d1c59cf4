/*
 * Shows another user's profile, loaded by the id passed in the starting Intent. onCreate binds the
 * views, attaches two empty language grids and calls app/userinfo.json while a loading overlay is
 * visible. On success, the header fields are filled at once. A background task then turns the
 * stored codes (country, living place, mother tongue) into names through DBUtils before the text
 * fields are filled. Both grid adapters get the same fetched PartnerInfo2, and each grid row looks
 * up its own language name. The "type" extra sets the bottom action: "1" opens a chat and "3"
 * removes the user from the blacklist and then closes the screen.
 */
package com.obdefen.ui.main.up;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.Language;
import com.obdefen.data.RelationStatus;
import com.obdefen.data.UserHxInfo;
import com.obdefen.data.up.PartnerInfo2;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.account.AccountsActivity;
import com.obdefen.ui.chat.ChatActivity;
import com.obdefen.ui.main.other.UpdateInfoActivity;
import com.obdefen.ui.user.ShowBigImageActivity;
import com.obdefen.util.ImageLoader;
import com.obdefen.util.AppResUtil;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.FixedHeightGridView;
import com.roger.catloadinglibrary.CatLoadingView;

import es.dmoral.toasty.Toasty;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 伙伴User页面
 */
public class PartnerInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code given to AccountsActivity.showLogin when lay_user_info_relation is tapped while
     * logged out; onActivityResult has an empty body, so the result is never read.
     */
    private static final int REQ_LOGIN = 11;
    /**
     * Created in onCreate with no data, then given the fetched profile and refreshed once the
     * request completes.
     */
    public GradeLauAdapter mLauAdapter;
    public GradeLearnAdapter mLearnAdapter;
    private CircleImageView ivPhoto;
    /**
     * url and face both get data.facefile: url is sent to the big-image viewer and face is passed
     * to ChatActivity.
     */
    private String url;
    private ImageView isshowIg;
    private String face;
    private TextView tvNickName;
    private TextView tvTutor;
    private TextView tvage;
    private ImageView sexig;
    private TextView tvcountry;
    private JCVideoPlayer mvideo;
    private TextView tvpopularity;
    private TextView tvliving;
    private TextView tvhobby;
    private TextView tvmajor;
    private TextView tvmother;
    private TextView tvuserPartner;
    private TextView tvschool;
    private TextView tvRelation;
    private TextView tvUserNote;
    private View vClickRelation;
    private PartnerInfo2 mUserInfo;
    private FixedHeightGridView gradeLearnLanguage;
    private FixedHeightGridView gradeLanguage;
    /**
     * Starts empty so the player can be set up before any data arrives; onComplete replaces it
     * with data.videoUrl.
     */
    private String videoPath = "";
    private ApiClient mApiClient;
    private CatLoadingView catLoadingView;
    private AccountManager mAccountManager;
    private Toolbar mToolbar;
    /**
     * Read from the "type" extra: "1" sets up the chat action and "3" the blacklist-removal
     * action. With any other value the layout defaults stay, and a logged-in tap on the action
     * view does nothing.
     */
    private String type;
    /**
     * Target user id from the "partnerId" extra. It is sent as targetId for the profile fetch and
     * the blacklist removal, and passed as tutorId and to ChatActivity.
     */
    private String id;
    private ImageView chatig;
    /**
     * tvchat and tvRelation are looked up with the same view id, so both fields refer to one
     * TextView.
     */
    private TextView tvchat;
    private String hxid;//对方环信用户名
    private String hxname;//对方昵称
    private String userid;//对方id
    private DBUtils mDbUtils;

    /**
     * Only warns with a toast when there is no connection; the profile request runs once in
     * onCreate and is not retried here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!PublicUtil.isConn(this)) {
            PublicUtil.showToast(this, getString(R.string.ppc_conection_wrong));
            return;
        }

    }

    /**
     * Order matters: every view must be bound before mApiClient.invoke, because the callbacks
     * write into those fields. The adapters are attached while mUserInfo is still null; getCount
     * returns 0 then, so the grids start empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_partner_info);
        Intent intent = getIntent();
        // The extra is cast to String, so the caller must put a String under "partnerId"; any
        // other Serializable type throws ClassCastException.
        id = (String) intent.getSerializableExtra("partnerId");
        type = intent.getStringExtra("type");
        mAccountManager = AccountManager.getInstance(this);
        mToolbar = (Toolbar) findViewById(R.id.ppc_partner_title_layout);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivPhoto = (CircleImageView) findViewById(R.id.iv_partner_info_my_icon);
        tvNickName = (TextView) findViewById(R.id.tv_partner_info_name);
        sexig = (ImageView) findViewById(R.id.parner_info_sex);
        tvage = (TextView) findViewById(R.id.parner_info_age);
        mvideo = (JCVideoPlayer) findViewById(R.id.partner_video);
        mvideo.ivThumb.setImageResource(R.drawable.ppc_about_pop1);
        tvcountry = (TextView) findViewById(R.id.parner_info_country);
        tvpopularity = (TextView) findViewById(R.id.tv_partner_info_popularity);
        tvliving = (TextView) findViewById(R.id.tv_partner_info_living);
        tvhobby = (TextView) findViewById(R.id.tv_partner_info_hobby);
        tvmajor = (TextView) findViewById(R.id.tv_partner_info_major);
        tvmother = (TextView) findViewById(R.id.ppcp_partner_info_first);
        tvschool = (TextView) findViewById(R.id.tv_partner_info_school);
        tvTutor = (TextView) findViewById(R.id.partner_info_tutor);
        tvTutor.setOnClickListener(this);
        isshowIg = (ImageView) findViewById(R.id.iv_parner_info_istutor);
        tvchat = (TextView) findViewById(R.id.tv_partners_info_relation);
        chatig = (ImageView) findViewById(R.id.partner_info_chat_ig);
        // "type" must be present, because equals is called on it directly; a missing extra makes
        // this line throw.
        if (type.equals("1")) {
            tvchat.setText(R.string.ppc_partner_info_chat);
            chatig.setImageResource(R.drawable.partner_info_chat);
        } else if (type.equals("3")) {
            tvchat.setText(R.string.remove_black_list_text);
            chatig.setVisibility(View.GONE);
        }
        tvuserPartner = (TextView) findViewById(R.id.tv_partner_info_userPartner);
        tvUserNote = (TextView) findViewById(R.id.tv_partner_info_my_notes);
        tvRelation = (TextView) findViewById(R.id.tv_partners_info_relation);
        vClickRelation = findViewById(R.id.lay_partners_info_relation);
        gradeLanguage = (FixedHeightGridView) findViewById(R.id.ppcp_partner_info_grage_speak);
        gradeLearnLanguage = (FixedHeightGridView) findViewById(R.id.ppcp_partner_info_grage_learning);
        // The first setUp uses the empty path, so the player shows its title before the real URL
        // is known; onComplete calls setUp again.
        mvideo.setUp(videoPath, getResources().getString(R.string.ppc_tutor_info_videonote), false);
        mLauAdapter = new GradeLauAdapter(this);
        mLearnAdapter = new GradeLearnAdapter(this);
        mLauAdapter.setData(mUserInfo);
        mLearnAdapter.setData(mUserInfo);
        gradeLanguage.setAdapter(mLauAdapter);
        gradeLearnLanguage.setAdapter(mLearnAdapter);
        vClickRelation.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        mApiClient = ApiClient.getInstance(this);
        mDbUtils = DBUtils.getInstance(getApplicationContext());
        // The only request parameter is targetId; no login id is sent for the profile fetch.
        final Map<String, String> params = new HashMap<>();
        params.put("targetId", id);


        // The overlay is shown before the call and dismissed first in each of the three callbacks,
        // so it closes whether the request fails or succeeds.
        catLoadingView = new CatLoadingView();
        catLoadingView.show(getSupportFragmentManager(), "");
        mApiClient.invoke("app/userinfo.json", params, PartnerInfo2.class, new ApiCompleteListener<PartnerInfo2>() {

            @Override
            public void onException(String api, Exception e) {
                catLoadingView.dismiss();
                PublicUtil.showToast(PartnerInfoActivity.this, getString(R.string.ppc_conection_wrong));
            }

            @Override
            public void onApiError(String api, ApiError error) {
                catLoadingView.dismiss();
                PublicUtil.showToast(PartnerInfoActivity.this, AppResUtil.getApiErrorMsg(PartnerInfoActivity.this, error.getErrorCode()));
            }

            @Override
            public void onComplete(String api, final PartnerInfo2 data) {
                catLoadingView.dismiss();
                mUserInfo = data;
                // data.sex is matched against two fixed codes, one for the boy icon and one for
                // the girl icon. Any other value leaves sexig with its layout image, and a null
                // sex throws here.
                if (data.sex.equals("29668")) {
                    sexig.setImageResource(R.drawable.ppc_sex_boy);
                } else if (data.sex.equals("29612")) {
                    sexig.setImageResource(R.drawable.ppc_sex_girl);
                }
                // Trace: tutorstatus "3" with isTutorShow 0 shows the badge, and shows the tutor
                // link only when type is not "3". Any other tutorstatus, or isTutorShow not 0,
                // hides both.
                switch (data.tutorstatus) {
                    case "3":
                        if (data.isTutorShow == 0) {
                            if (type.equals("3")) {
                                isshowIg.setVisibility(View.VISIBLE);
                                tvTutor.setVisibility(View.GONE);
                            } else {
                                isshowIg.setVisibility(View.VISIBLE);
                                tvTutor.setVisibility(View.VISIBLE);
                            }
                        } else {
                            isshowIg.setVisibility(View.GONE);
                            tvTutor.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        isshowIg.setVisibility(View.GONE);
                        tvTutor.setVisibility(View.GONE);
                        break;
                }

//                2.video
                videoPath = data.videoUrl;
//                3.face

                face = data.facefile;
                // The avatar loads straight from the server value; url keeps the same value so a
                // tap on the avatar can open it full size.
                ImageLoader.getSingleton().displayImage(data.facefile, PartnerInfoActivity.this, ivPhoto);
                url = data.facefile;
//                4.nickname
                tvNickName.setText(data.nickname);
                // Saved for onClick: hxid, hxname and userid build the UserHxInfo for chat, and
                // hxid is also the Easemob name removed from the blacklist.
                hxid = data.hxusername;
                hxname = data.nickname;
                userid = data.id;
                // Only the literal text "null" is skipped; any other value, including an empty
                // string, is given to the player.
                if (!"null".equals(videoPath)) {
                    mvideo.setUp(videoPath, PartnerInfoActivity.this.getResources().getString(R.string.ppc_tutor_info_videonote), false);
                }
                // Resolving country, province and city names needs DBUtils lookups, so it runs in
                // doInBackground. onPostExecute then writes the results into the text views.
                // mUserInfo is passed in but not changed; the task edits a clone.
                new AsyncTask<PartnerInfo2, Integer, PartnerInfo2>() {

                    @Override
                    protected PartnerInfo2 doInBackground(PartnerInfo2... params) {
                        PartnerInfo2 tutorOld = params[0];
                        // Fields are reassigned on the clone so the object in mUserInfo keeps its
                        // raw codes. The adapters and UpdateInfoActivity rely on those codes.
                        PartnerInfo2 tutorNew = tutorOld.clone();
                        // Null or empty values become "" so onPostExecute shows a blank field. The
                        // "null" checks later compare against the literal text "null", not against
                        // "".
                        tutorNew.ages = TextUtils.isEmpty(tutorOld.ages) ? "" : tutorOld.ages;
                        tutorNew.userBrowse = TextUtils.isEmpty(tutorOld.userBrowse) ? "" : tutorOld.userBrowse;
                        tutorNew.userPartner = TextUtils.isEmpty(tutorOld.userPartner) ? "" : tutorOld.userPartner;
                        tutorNew.hobby = TextUtils.isEmpty(tutorOld.hobby) ? "" : tutorOld.hobby;
                        tutorNew.major = TextUtils.isEmpty(tutorOld.major) ? "" : tutorOld.major;
                        tutorNew.mothertongue = TextUtils.isEmpty(tutorOld.mothertongue) ? "" : tutorOld.mothertongue;
                        tutorNew.pay = TextUtils.isEmpty(tutorOld.pay) ? "" : tutorOld.pay;
                        // Only the first "-" segment of from is used. For example "A-B" becomes
                        // getCountry("A"), and an empty first segment gives "".
                        String[] froms = tutorOld.from.split("-");
                        tutorNew.from = TextUtils.isEmpty(froms[0]) ? "" : mDbUtils.getCountry(froms[0]);
                        // living holds up to three "-" separated codes in the order country,
                        // province, city; any segment after the third is ignored.
                        String[] strLives = tutorOld.living.split("-");
                        String country = "";
                        String province = "";
                        String city = "";

                        if (null != strLives && strLives.length > 0) {
                            for (int i = 0; i < strLives.length; i++) {
                                if (i == 0 && !TextUtils.isEmpty(strLives[0])) {
                                    country = mDbUtils.getCountry(strLives[0]);
                                }
                                // Each level is looked up only if the level above resolved. With
                                // "10-20-30", if getCountry("10") returns "", province and city
                                // are never looked up and living becomes "".
                                if (i == 1 && !TextUtils.isEmpty(strLives[1]) && !TextUtils.isEmpty(country)) {
                                    province = mDbUtils.getProvinceOrCityName(strLives[1]);
                                }
                                // The city is looked up through the same getProvinceOrCityName
                                // call as the province; the code alone tells them apart.
                                if (i == 2 && !TextUtils.isEmpty(strLives[2]) && !TextUtils.isEmpty(province)) {
                                    city = mDbUtils.getProvinceOrCityName(strLives[2]);
                                }
                            }
                        }
                        // The names are joined with single spaces: for "10-20-30" with all three
                        // found, the result is "Country Province City". Missing lower levels are
                        // dropped without a trailing space.
                        if (!TextUtils.isEmpty(country)) {
                            tutorNew.living = country;
                            if (!TextUtils.isEmpty(province)) {
                                tutorNew.living += " " + province;
                                if (!TextUtils.isEmpty(city)) {
                                    tutorNew.living += " " + city;
                                }
                            }
                        } else {
                            tutorNew.living = "";
                        }
                        return tutorNew;
                    }

                    // Runs after the lookups and fills the text fields from the clone. The literal
                    // text "null" in a field shows the ppc_partner_info_nodata string instead.
                    @Override
                    protected void onPostExecute(PartnerInfo2 result) {
//                5.age
                        tvage.setText(result.ages);
//                6.country
                        tvcountry.setText(result.from);
//                7.popularity
                        String popular = result.userBrowse;
                        tvpopularity.setText(popular);
//                8.partner
                        tvuserPartner.setText(result.userPartner);
//                9.living
                        tvliving.setText(result.living);
//                10.mothertongue
                        if ("null".equals(result.mothertongue)) {
                            // When mothertongue is "null", the name of the first speak entry is
                            // shown. With no speak entries the no-data text is shown instead.
                            if (result.speak != null && result.speak.size() > 0) {
                                tvmother.setText(mDbUtils.getValue(result.speak.get(0).lan));
                            } else {
                                tvmother.setText(R.string.ppc_partner_info_nodata);
                            }
                        } else {
                            // mothertongue is stored as a code, so it goes through getValue here,
                            // on this thread, unlike the lookups done in doInBackground.
                            tvmother.setText(mDbUtils.getValue(result.mothertongue));
                        }
//                11.hobby
                        if ("null".equals(result.hobby)) {
                            tvhobby.setText(R.string.ppc_partner_info_nodata);
                        } else {
                            tvhobby.setText(result.hobby);

                        }
//                12.major
                        if ("null".equals(result.major)) {
                            tvmajor.setText(R.string.ppc_partner_info_nodata);
                        } else {
                            tvmajor.setText(result.major);
                        }
//                13.school
                        if ("null".equals(result.school)) {
                            tvschool.setText(R.string.ppc_partner_info_nodata);
                        } else {
                            tvschool.setText(result.school);
                        }
//                14.note
                        if ("null".equals(result.note)) {
                            // When the note is "null", the fixed placeholder text is added after
                            // the note label; otherwise the server note is added after it.
                            tvUserNote.setText(PartnerInfoActivity.this.getString(R.string.ppc_partner_info_note) + PartnerInfoActivity.this.getString(R.string.ppc_partner_info_note_info));
                        } else {
                            tvUserNote.setText(PartnerInfoActivity.this.getString(R.string.ppc_partner_info_note) + result.note);

                        }
                    }
                }.execute(mUserInfo);
                // Runs right after execute() returns, so the grids refresh with mUserInfo's raw
                // codes without waiting for the task; each grid row resolves its own language
                // name.
                mLauAdapter.setData(mUserInfo);
                mLauAdapter.notifyDataSetChanged();
                mLearnAdapter.setData(mUserInfo);
                mLearnAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Builds a new ImageView that fills its parent in both directions.
     */
    private ImageView getView() {
        ImageView imgView = new ImageView(this);
        imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imgView;
    }

    /**
     * Dispatches by the id of the tapped view; the listener is registered in onCreate on tvTutor,
     * vClickRelation and ivPhoto.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the editor only after the profile has loaded, and passes the raw PartnerInfo2
            // in the "partnerInfo" extra.
            case R.id.title_rigth:
                if (mUserInfo != null) {
                    Intent intent = new Intent(this, UpdateInfoActivity.class);
                    intent.putExtra("partnerInfo", mUserInfo);
                    this.startActivity(intent);
                }
                break;
            // Only sends a logged-out user to the login screen with REQ_LOGIN; a logged-in user
            // gets no action.
            case R.id.lay_user_info_relation:
                boolean isLogin = AccountManager.getInstance(this).checkLogin();
                if (!isLogin) {
                    AccountsActivity.showLogin(this, REQ_LOGIN);
                }
                break;
            // url stays null until the profile loads, so an early tap opens the viewer with no
            // url.
            case R.id.iv_partner_info_my_icon:
                Intent intent = new Intent(this, ShowBigImageActivity.class);
                intent.putExtra("url", url);
                this.startActivity(intent);
                break;
            // The tutor link reuses the partner id as tutorId.
            case R.id.partner_info_tutor:
                Intent intent2 = new Intent(this, TutorInfoActivity.class);
                intent2.putExtra("tutorId", id);
                this.startActivity(intent2);
                break;

            // Main action. A logged-out user is sent to the login screen without a request code
            // and the method returns; logged-in users branch on type.
            case R.id.lay_partners_info_relation:
                boolean isLogin2 = AccountManager.getInstance(this).checkLogin();
                if (isLogin2) {
                    if (type.equals("1")) {
                        UserHxInfo userHxInfo = new UserHxInfo();
                        userHxInfo.id = userid;
                        userHxInfo.nickname = hxname;
                        userHxInfo.hxUsername = hxid;
                        // The last argument to showSingle is 0 when the logged-in account's id
                        // equals the partner's id, and 1 otherwise. The check assumes getAccount()
                        // is non-null after checkLogin passed.
                        if (AccountManager.getInstance(PartnerInfoActivity.this).getAccount().id.equals(userHxInfo.id)) {
                            ChatActivity.showSingle(this, userHxInfo, 0, id, face);
                        } else {
                            ChatActivity.showSingle(this, userHxInfo, 1, id, face);
                        }
                    } else if (type.equals("3")) {
                        // The removal request sends the logged-in account as loginId and the
                        // partner as targetId.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("loginId", AccountManager.getInstance(this).getAccount().id);
                        params.put("targetId", id);
                        mApiClient.invoke("app/illegalMemembers/remove.json", params, RelationStatus.class, new ApiCompleteListener<RelationStatus>() {
                            @Override
                            public void onException(String api, Exception e) {
                                PublicUtil.showToast(PartnerInfoActivity.this, getString(R.string.ppc_conection_wrong));
                            }

                            @Override
                            public void onApiError(String api, ApiError error) {
                                PublicUtil.showToast(PartnerInfoActivity.this, AppResUtil.getApiErrorMsg(PartnerInfoActivity.this, error.getErrorCode()));
                            }

                            @Override
                            public void onComplete(String api, RelationStatus data) {
                                // On server success it shows a success toast, then removes hxid
                                // from the local Easemob blacklist, then finishes. An
                                // EaseMobException is only printed, and the screen still closes.
                                Toasty.success(PartnerInfoActivity.this, getString(R.string.ppc_toast_remove_blacklist_success), Toast.LENGTH_SHORT, true).show();
                                try {
                                    EMContactManager.getInstance().deleteUserFromBlackList(hxid);
                                } catch (EaseMobException e) {
                                    e.printStackTrace();
                                }
                                PartnerInfoActivity.this.finish();
                            }
                        });
                    }
                } else {
                    AccountsActivity.showLogin(this);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The body is empty: returning from a login started with REQ_LOGIN neither reloads the profile
     * nor repeats the tapped action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The toolbar home arrow behaves like the back button; any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * Grid adapter over the partner's learning list. Each cell inflates item_tutor_grade, resolves
     * the language code in a background task, and then sets the name and a level icon.
     */
    class GradeLearnAdapter extends BaseAdapter {
        private Activity mActivity;
        private LayoutInflater mInflater;
        private PartnerInfo2 tutorList;
        private DBUtils mDbUtils;

        public GradeLearnAdapter(Activity activity) {
            mActivity = activity;
            mInflater = mActivity.getLayoutInflater();
            mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
        }

        /**
         * Only stores the reference; the caller must call notifyDataSetChanged to redraw, as
         * onComplete does.
         */
        public void setData(final PartnerInfo2 data) {
            tutorList = data;
        }

        /**
         * Returns 0 while no profile is set or learning is null, so getItem and getView are not
         * reached before the data loads.
         */
        @Override
        public int getCount() {
            return tutorList != null && tutorList.learning != null ? tutorList.learning.size() : 0;
        }

        @Override
        public Language getItem(int position) {
            return tutorList.learning.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled convertView already carries its ViewHolder in its tag, so inflate and
            // findViewById run once per cell view.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_tutor_grade, parent, false);
                holder = new ViewHolder();
                holder.tvLanguage = (TextView) convertView.findViewById(R.id.item_tutor_grade_lau);
                holder.ivClassGrade = (ImageView) convertView.findViewById(R.id.item_tutor_grade_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // position is always below getCount, so tutorList and learning are non-null here.
            final Language language = getItem(position);

            final ViewHolder viewHolder = holder;
            // Each call starts its own task for the language lookup. The result is written into
            // the holder captured now, which belongs to the convertView returned below.
            new AsyncTask<Language, Integer, Language>() {

                @Override
                protected Language doInBackground(Language... params) {
                    Language lanOld = params[0];
                    Language lanNew = lanOld.clone();
                    // An empty code becomes null rather than a lookup, so the cell's text ends up
                    // empty.
                    lanNew.lan = TextUtils.isEmpty(lanOld.lan) ? null : mDbUtils.getValue(lanOld.lan);
                    return lanNew;
                }

                @Override
                protected void onPostExecute(Language result) {
                    // Logs ismothertongue under the tag "resultaa".
                    Log.i("resultaa", result.ismothertongue + "");
                    // Trace: ismothertongue "0" with level "2" sets iv_2, then falls into case "1"
                    // and sets iv_6. The second switch below sets iv_2 again, so the cell ends
                    // with iv_2. "1" gives iv_6, and "0" with a level outside 1 to 5 also ends
                    // with iv_6.
                    switch (result.ismothertongue) {
                        case "0":
                            switch (result.level) {
                                case "1":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_1);
                                    break;
                                case "2":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_2);
                                    break;
                                case "3":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_3);
                                    break;
                                case "4":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_4);
                                    break;
                                case "5":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_6);
                                    break;
                            }
                            // falls through
                        case "1":
                            viewHolder.tvLanguage.setText(result.lan);
                            viewHolder.ivClassGrade.setImageResource(R.drawable.iv_6);
                            break;
                    }

                    // Second pass for ismothertongue "0" only: it sets the level icon again after
                    // the fall-through above has set iv_6. Levels "1" to "4" map to iv_1 to iv_4,
                    // and "5" maps to iv_6.
                    switch (result.ismothertongue) {
                        case "0":
                            String level = result.level;
                            switch (level) {
                                case "1":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_1);
                                    break;
                                case "2":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_2);
                                    break;

                                case "3":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_3);
                                    break;
                                case "4":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_4);
                                    break;
                                case "5":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_6);
                                    break;
                            }
                            break;
                    }

                    // Calls the AsyncTask base onPostExecute with the resolved language.
                    super.onPostExecute(result);
                }
            }.execute(language);
            return convertView;
        }

        class ViewHolder {
            TextView tvLanguage;
            ImageView ivClassGrade;
        }
    }

    /**
     * Same structure as GradeLearnAdapter, but over the partner's speak list and with a single
     * icon switch.
     */
    class GradeLauAdapter extends BaseAdapter {
        private Activity mActivity;
        private LayoutInflater mInflater;
        private PartnerInfo2 tutorList;
        private DBUtils mDbUtils;

        public GradeLauAdapter(Activity activity) {
            mActivity = activity;
            mInflater = mActivity.getLayoutInflater();
            mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
        }

        public void setData(final PartnerInfo2 data) {
            tutorList = data;
        }

        @Override
        public int getCount() {
            // Returns 0 until a profile with a non-null speak list is set, which also keeps
            // getItem from reaching a null list.
            return tutorList != null && tutorList.speak != null ? tutorList.speak.size() : 0;
        }

        @Override
        public Language getItem(int position) {
            return tutorList.speak.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_tutor_grade, parent, false);
                holder = new ViewHolder();
                holder.tvLanguage = (TextView) convertView.findViewById(R.id.item_tutor_grade_lau);
                holder.ivClassGrade = (ImageView) convertView.findViewById(R.id.item_tutor_grade_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Language language = getItem(position);

            final ViewHolder viewHolder = holder;
            new AsyncTask<Language, Integer, Language>() {

                @Override
                protected Language doInBackground(Language... params) {
                    Language lanOld = params[0];
                    Language lanNew = lanOld.clone();
                    // An empty code becomes null; otherwise getValue turns the code into the
                    // display name shown in the cell.
                    lanNew.lan = TextUtils.isEmpty(lanOld.lan) ? null : mDbUtils.getValue(lanOld.lan);
                    return lanNew;
                }

                @Override
                protected void onPostExecute(Language result) {
                    // Trace: ismothertongue "0" with level "3" sets image iv_3, then falls into
                    // case "1", which sets the text again and sets the background to iv_6, so iv_3
                    // is drawn over iv_6.
                    switch (result.ismothertongue) {
                        case "0":
                            String level = result.level;
                            switch (level) {
                                case "1":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_1);
                                    break;
                                case "2":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_2);
                                    break;

                                case "3":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_3);
                                    break;
                                case "4":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_4);
                                    break;
                                case "5":
                                    viewHolder.tvLanguage.setText(result.lan);
                                    viewHolder.ivClassGrade.setImageResource(R.drawable.iv_6);
                                    break;
                            }
                            // falls through
                        case "1":
                            viewHolder.tvLanguage.setText(result.lan);
                            // case "1" sets only the background; the image keeps whatever the
                            // layout or a recycled cell already holds.
                            viewHolder.ivClassGrade.setBackgroundResource(R.drawable.iv_6);
                            break;
                    }
                    super.onPostExecute(result);
                }
            }.execute(language);
            return convertView;
        }

        class ViewHolder {
            TextView tvLanguage;
            ImageView ivClassGrade;
        }
    }

    /**
     * 加好友等操作的网络请求
     */
    private class RelationApiListener implements ApiCompleteListener<ApiStatus> {

        /**
         * The body is empty, so an exception in an add or contact call gives no feedback.
         */
        @Override
        public void onException(String api, Exception e) {
        }

        /**
         * Branches on the api path. A successful partner add (status 1) marks the profile as
         * activated, disables the relation view, shows the "adding" text and paints the view red.
         * A successful contact.json has an empty branch.
         */
        @Override
        public void onComplete(String api, ApiStatus data) {
            switch (api) {
                case "app/partner/add.json":
                    if (data.status == 1) {
                        // mUserInfo must already be loaded when an add response arrives, because
                        // this line writes into it.
                        mUserInfo.activationstatus = 1;
                        vClickRelation.setEnabled(false);
                        tvRelation.setText(R.string.ppc_user_info_adding);
                        vClickRelation.setBackgroundColor(Color.RED);
                    }
                    break;
                case "app/tutoring/contact.json":
                    if (data.status == 1) {
                    }
                    break;
            }
        }

        /**
         * The body is empty, so server error codes from these calls are not shown to the user.
         */
        @Override
        public void onApiError(String api, ApiError error) {

        }
    }
}
