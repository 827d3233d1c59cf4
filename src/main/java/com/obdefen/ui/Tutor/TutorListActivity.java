/*
 * Lists tutors matching search filters from the launching Intent, with pull-to-refresh and
 * page-by-page loading. initContent reads the filters and starts a Baidu location client;
 * onReceiveLocation stops the client, stores longitude and latitude and requests the first page.
 * requstUsersData sends the filters, page number and, when allowed, the coordinates to
 * app/tutor/find.json, and UserListApiListener merges the result into the shared mUserList shown
 * by HomeTutorsAdapter. onRefresh resets mPageNo to 1, onLastItemVisible advances it, and the
 * error callbacks step it back.
 */
package com.obdefen.ui.Tutor;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.TutorList;
import com.obdefen.ui.base.BaseActivity;
import com.obdefen.ui.main.HomeTutorsAdapter;
import com.obdefen.ui.main.up.TutorInfoActivity;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.Map;

public class TutorListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener,BDLocationListener {

    private LocationClient mLocClient;
    public static final int USER_TYPE_PARTNER = 1;
    public static final int USER_TYPE_TUTOR = 2;
    /**
     * Location permissions checked before coordinates are added to the search.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Sent as psize on every request.
     */
    private static final int PAGE_SIZE = 20;
    private LocationClient mLocationClient;
    private Toolbar mToolbar;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private ApiClient mApiClient;
    private int mUserType;
    /**
     * 1-based page sent as pno; the value 1 also tells the list handlers to replace rows rather
     * than append them.
     */
    private int mPageNo = 1;
    private TutorList mUserList;
    private HomeTutorsAdapter mUserAdapter;
    private String tvSex;
    private String tvname;
    private String pay;
    private String tvFrom;
    private String tvTeach;
    private String tvIdCard;
    private String from;
    private TextView tvSearchNull;
    private TextView tvSearchFootNull;
    int page=-1;
    private final int LOCATION_SUCCESS = 1;
    private final int LOCATION_ERROR = 0;
    private String TAG = "SearchListActivity";
    //百度地图
    private double mLatitude;
    /**
     * Last received coordinates; both stay 0.0 until the first location callback.
     */
    private double mLongitude;
    private Runnable mRunable;

    @Override
    protected boolean isUmengRecordActivity() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only warns when offline; nothing is reloaded here.
        if (!PublicUtil.isConn(this)) {
            PublicUtil.showToast(this, getString(R.string.ppc_conection_wrong));
        }
    }
    @Override
    protected void initContent() {
        // Must run before setContentView, since Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent=getIntent();
        tvSex=intent.getStringExtra("sex");
        page=intent.getIntExtra("other",1);
        tvname=intent.getStringExtra("snname");
        pay=intent.getStringExtra("pay");
        tvFrom=intent.getStringExtra("living");
        tvTeach=intent.getStringExtra("teach");
        // Each filter extra is null when the caller did not set it.
        from=intent.getStringExtra("from");
        setContentView(R.layout.activity_search_list);
        mToolbar= (Toolbar) findViewById(R.id.partner_searrch_list_toolbar);
        tvSearchNull= (TextView) findViewById(R.id.tv_item_result_nobody);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mApiClient = ApiClient.getInstance(this);
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener( this );    //注册监听函数
        LocationClientOption option=new LocationClientOption();
        // Coordinates are requested in Baidu's bd09ll system, so the loc.x and loc.y values sent
        // later are in that system.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        // Starting the client leads to onReceiveLocation, which issues the first page request.
        mLocationClient.start();
    }
    @Override
    protected void onDestroy() {
        // Unregistering and stopping keep location callbacks from reaching this activity after it
        // is destroyed.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        tvSearchNull= (TextView) findViewById(R.id.tv_item_result_nobody);
        mUserList = new TutorList();
        mUserAdapter = new HomeTutorsAdapter(this);
        mPullListView = (PullToRefreshListView) findViewById(R.id.ppc_search_result_list);
        mListView = mPullListView.getRefreshableView();
        // Only the pull-down gesture refreshes; later pages load through onLastItemVisible
        // instead.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setOnLastItemVisibleListener(this);
        // The adapter and the listener share this one TutorList, so clear and addAll on it
        // followed by notifyDataSetChanged update the screen.
        mUserAdapter.setData(mUserList);
        mListView.setAdapter(mUserAdapter);
    }

    @Override
    protected void initData() {

    }
    /**
     * Builds the search parameters and calls app/tutor/find.json; both branches use the same
     * endpoint and listener and differ only in whether loc.x and loc.y are sent.
     */
    private void requstUsersData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("psize", String.valueOf(PAGE_SIZE));
        params.put("order","1");
        // The condition is true for any non-null value, so an empty string is still sent as a
        // filter while null leaves the key out; only from is skipped when empty.
        if (!TextUtils.isEmpty(tvSex)||tvSex!=null){
                params.put("sex",tvSex);
        }
        if (!TextUtils.isEmpty(pay)||pay!=null){
                params.put("pay",pay);
        }
        if (!TextUtils.isEmpty(tvname)||tvname!=null){
                params.put("snname",tvname);
        }
        if (!TextUtils.isEmpty(tvFrom)||tvFrom!=null){
                params.put("living",tvFrom);
        }
        if (!TextUtils.isEmpty(tvTeach)||tvTeach!=null){
                params.put("teach",tvTeach);
        }
        if (!TextUtils.isEmpty(from)){
                params.put("from",from);
        }
        params.put("pno", String.valueOf(mPageNo));
        // String.valueOf on a double uses exponent form for very small or very large magnitudes,
        // e.g. 0.0001 prints as "1.0E-4" while 116.4 prints as "116.4"; coordinates are sent when
        // permission is held and at least one of the two prints without an exponent.
        if (AndPermission.hasPermission(this, PERMISSIONS) && (!(String.valueOf(mLongitude).contains("E"))
                ||!(String.valueOf(mLatitude).contains("E")))) {//mLongitude或者mLatitude
            // Longitude goes in loc.x and latitude in loc.y.
            params.put("loc.x", String.valueOf(mLongitude));
            params.put("loc.y", String.valueOf(mLatitude));
            mApiClient.invoke("app/tutor/find.json", params, TutorList.class, new UserListApiListener());
        }else {
            mApiClient.invoke("app/tutor/find.json", params, TutorList.class, new UserListApiListener());
        }
    }
    @Override
    public void onReceiveLocation( BDLocation bdLocation ) {
        //接收定位信息
        mLocationClient.stop();
        // With the client stopped, later page and refresh requests reuse these stored coordinates.
        mLongitude = bdLocation.getLongitude();
        mLatitude = bdLocation.getLatitude();
        requstUsersData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent=new Intent(TutorListActivity.this, TutorInfoActivity.class);
        // The row's adapter item id is passed as a string under tutorId for TutorInfoActivity to
        // load.
        intent.putExtra("tutorId",String.valueOf(adapterView.getAdapter().getItemId(i)));
        startActivity(intent);
    }

    @Override
    public void onLastItemVisible() {
        // The page number increases here; onRefresh sets it back to 1, and both onRefresh and
        // onComplete clear the list only while mPageNo is 1.
        mPageNo++;
        requstUsersData();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setPullLabel("上拉刷新...");
        mPageNo = 1;
        // The list is emptied before the request, so the old rows disappear even if the refresh
        // then fails.
        if (mPageNo == 1)
            mUserList.clear();
        requstUsersData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private class UserListApiListener implements ApiCompleteListener<TutorList> {
        @Override
        public void onComplete(String api, TutorList data) {
            // The refresh indicator is stopped on every successful response, including an empty
            // one.
            mPullListView.onRefreshComplete();
            // An empty page only shows the no-result text; the existing rows stay and mPageNo
            // keeps its value, so a later scroll asks for the next page number.
            if (data.tutors.size()==0){
                tvSearchNull.setVisibility(View.VISIBLE);
            }else {
                tvSearchNull.setVisibility(View.GONE);
                // Page 1 replaces the rows; later pages append to them.
                if (mPageNo == 1)
                    mUserList.clear();
                mUserList.addAll(data);
                mUserAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onException(String api, Exception e) {
            // Errors end the refresh indicator; a failed later page is requested again next time.
            if (mPageNo > 1)
                mPageNo--;
            mPullListView.onRefreshComplete();
        }

        @Override
        public void onApiError(String api, ApiError error) {
            if (mPageNo > 1)
                mPageNo--;
            mPullListView.onRefreshComplete();
        }
    }
}
