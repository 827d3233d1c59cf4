/*
 * Shows the results of a partner search in a pull-to-refresh list of twenty per page, with the
 * filters taken from the starting intent's extras. initContent reads the filters and starts a
 * Baidu location client. The first request is sent only when a location arrives, and the client is
 * stopped then. requstUsersData turns the filters, the page number and, when location permission
 * is held, the coordinates into parameters for the find endpoint. UserListApiListener fills the
 * shared list or rolls the page back on failure. Pulling down reloads page 1, scrolling to the end
 * asks for the next page, and tapping a row opens that partner's details.
 */
package com.obdefen.ui.main.other;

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
import com.obdefen.data.PartnerList;
import com.obdefen.ui.base.BaseActivity;
import com.obdefen.ui.main.HomePartnersAdapter;
import com.obdefen.ui.main.up.PartnerInfoActivity;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索的列表，数据为查询到的结果集
 *
 */
public class SearchListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        BDLocationListener {

    private ApiClient mApiClient;

    public static final int USER_TYPE_PARTNER = 1;
    public static final int USER_TYPE_TUTOR   = 2;
    private int mUserType;

    /**
     * 1-based page to ask for; raised by onLastItemVisible and reset by onRefresh.
     */
    private int mPageNo = 1;
    private static final int PAGE_SIZE = 20;
    private PartnerList mUserList;
    private ListView mListView;
    private HomePartnersAdapter mUserAdapter;
    private PullToRefreshListView mPullListView;


    private Runnable mRunable;

    /**
     * Coordinates from the last location callback; they stay 0 until one arrives.
     */
    private double mLatitude;
    private double mLongitude;
    private LocationClient mLocClient;

    private String tvFrom;
    private String tvSpeak;
    private String tvLearn;
    private String tvOrder;
    private String tvSex;
    private String tvMoney;
    private String tvmonther;
    private String tvTeach;
    private String tvname;
    private String tvIdCard;
    private String from;
    private String min;
    private String max;
    private TextView tvSearchNull;
    /** 人数为空时,在listview脚布局显示的文字 **/
    private TextView tvSearchFootNull;
    /**
     * From the "other" extra, default 1; initView builds the adapter only when this is 1 or 2.
     */
    int page = -1;

    private Toolbar mToolbar;

    private static final int LOCATION_SUCCESS = 1;//定位成功

    private static final int LOCATION_ERROR = 0;//定位失败

    /**
     * Both location permissions; requstUsersData sends coordinates only when AndPermission reports
     * them granted.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The client used for location, with this activity registered as its listener in initContent
     * and released in onDestroy.
     */
    private LocationClient mLocationClient;

    private String TAG = "SearchListActivity";

    @Override
    protected boolean isUmengRecordActivity() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* 检查联网状态 */
        if(!PublicUtil.isConn(this)){

            String str = this.getString(R.string.ppc_conection_wrong);

            PublicUtil.showToast(this, str);
        }
    }

    @Override
    protected void initContent() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // Every filter is optional; an absent extra leaves its field null.
        tvSpeak = intent.getStringExtra("speak");
        tvTeach = intent.getStringExtra("teach");
        tvLearn = intent.getStringExtra("learn");
        tvSex = intent.getStringExtra("sex");
        tvFrom = intent.getStringExtra("living");
        tvOrder = intent.getStringExtra("page");
        tvMoney = intent.getStringExtra("pay");
        tvmonther = intent.getStringExtra("mothertongue");
        page = intent.getIntExtra("other", 1);
        tvname = intent.getStringExtra("snname");
        from = intent.getStringExtra("from");
        min = intent.getStringExtra("min");
        max = intent.getStringExtra("max");
        setContentView(R.layout.activity_search_list);
        mApiClient = ApiClient.getInstance(this);
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 设置返回值的坐标类型
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        // Results arrive in onReceiveLocation, which sends the first request; no request is made
        // before that.
        mLocationClient.start();
    }

    @Override
    protected void initView() {
        tvSearchNull = (TextView) findViewById(R.id.tv_item_result_nobody);
        mUserList = new PartnerList();
        // Both page values build the same adapter.
        if(page == 1){
            mUserAdapter = new HomePartnersAdapter(this);
        }else if(page == 2){
            mUserAdapter = new HomePartnersAdapter(this);
        }
        mToolbar = (Toolbar)findViewById(R.id.partner_searrch_list_toolbar);
        // Blank title; with the home-as-up settings below, the toolbar's arrow is handled in
        // onOptionsItemSelected.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPullListView = (PullToRefreshListView) findViewById(R.id.ppc_search_result_list);
        /** 人数为空时,listview脚布局显示的文字 **/
        tvSearchNull = (TextView) findViewById(R.id.tv_item_result_nobody);
        /*  下拉刷新view  */
        mListView = mPullListView.getRefreshableView();
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setOnLastItemVisibleListener(this);

        /* 添加数据 */
        mUserAdapter.setData(mUserList);
        mListView.setAdapter(mUserAdapter);
    }

    /**
     * Builds the query from the current filters and mPageNo and sends it; each call creates a new
     * listener, which captures the page.
     */
    private void requstUsersData() {
        Map<String, String> paramap = new HashMap<String, String>();
        paramap.put("psize", String.valueOf(PAGE_SIZE));
        // Each of these conditions holds for any non-null value, an empty string included, because
        // the second half alone is enough; only null filters are left out.
        if (!TextUtils.isEmpty(tvSpeak) || tvSpeak != null)
            paramap.put("speak", tvSpeak);
        if (!TextUtils.isEmpty(tvFrom) || tvFrom != null)
            paramap.put("living", tvFrom);
        if (!TextUtils.isEmpty(tvSex) || tvSex != null)
            paramap.put("sex", tvSex);
        if (!TextUtils.isEmpty(tvLearn) || tvLearn != null)
            paramap.put("learning", tvLearn);
        // The order parameter is fixed at 1.
        paramap.put("order", "1");
        if (!TextUtils.isEmpty(tvmonther) || tvmonther != null)
            paramap.put("mothertongue", tvmonther);
        // These four use isEmpty alone, so both null and empty values are left out.
        if (!TextUtils.isEmpty(tvname))
            paramap.put("snname", tvname);
        if (!TextUtils.isEmpty(min))
            paramap.put("minage", min);
        if (!TextUtils.isEmpty(max))
            paramap.put("maxage", max);
        if (!TextUtils.isEmpty(from))
            paramap.put("from", from);

        paramap.put("pno", String.valueOf(mPageNo));
          /*  添加定位参数  */
        /* 如果有权限则获取定位，否则不设置loc */
        if(AndPermission.hasPermission(SearchListActivity.this, PERMISSIONS)) {
            // String.valueOf of a double switches to scientific notation when the magnitude is
            // below 10^-3 or at least 10^7, e.g. 1.0E-4. Only when both coordinates print that way
            // is the request sent without loc.x and loc.y; a 0.0 prints as "0.0" and is sent.
            if (String.valueOf(mLongitude).contains("E") && String.valueOf(mLatitude).contains("E")) {

                mApiClient.invoke("app/partner/find.json",
                        paramap, PartnerList.class, new UserListApiListener());
            } else {
                // loc.x carries the longitude and loc.y the latitude.
                paramap.put("loc.x", String.valueOf(mLongitude));
                paramap.put("loc.y", String.valueOf(mLatitude));

                mApiClient.invoke("app/partner/find.json",
                        paramap, PartnerList.class, new UserListApiListener());
            }
        }else{
            mApiClient.invoke("app/partner/find.json",
                    paramap, PartnerList.class, new UserListApiListener());
        }
    }

    private class UserListApiListener implements ApiCompleteListener<PartnerList> {

        /**
         * Page this request was sent for; a failure rolls mPageNo back only if mPageNo still
         * equals this value.
         */
        private final int mRequestPage = mPageNo;

        @Override
        public void onComplete(String api, PartnerList data) {
            // An empty page only shows the nobody text. The page-1 clear runs only for a
            // non-empty page.
            mPullListView.onRefreshComplete();
            if (data.partners.size() == 0) {
                tvSearchNull.setVisibility(View.VISIBLE);
            }else{
                if (mPageNo == 1) {
                    mUserList.clear();
                }
            }
            // Appended for empty and non-empty pages alike.
            mUserList.addAll(data);
            mUserAdapter.notifyDataSetChanged();
        }

        @Override
        public void onException(String api, Exception e) {

            // Failures end the refresh indicator and leave the list as it is; a failed later page
            // takes mPageNo back, so the next scroll asks for it again.
            mPullListView.onRefreshComplete();
            if (mRequestPage > 1 && mRequestPage == mPageNo) {
                --mPageNo;
            }
            SearchListActivity.this.onException(api, e);
        }

        @Override
        public void onApiError(String api, ApiError error) {
            // Same handling as onException: stop the indicator, roll back a failed later page,
            // then pass the error to the activity's handler.
            mPullListView.onRefreshComplete();
            if (mRequestPage > 1 && mRequestPage == mPageNo) {
                --mPageNo;
            }
            SearchListActivity.this.onApiError(api, error);
        }
    }

    @Override
    protected void initData() {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled here; any other item goes to the superclass.
        boolean isBack = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home://这里是返回按钮的处理事件
                onBackPressed();
                isBack = true;
                break;
        }
        return isBack ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceiveLocation(BDLocation loc)
    {
        // Stopped on the first result, so no further fixes are requested; these coordinates feed
        // the first request and every later one.
        mLocationClient.stop();
        mLongitude = loc.getLongitude();
        mLatitude = loc.getLatitude();
        requstUsersData();
    }


    @Override
    protected void onDestroy() {
        // Unregistered and stopped here, so the client stops sending results to this activity once
        // it is destroyed.
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(SearchListActivity.this, PartnerInfoActivity.class);
        // The item id of the tapped row, as a string, goes to the details screen with type "1".
        intent.putExtra("partnerId", String.valueOf(parent.getAdapter().getItemId(position)));
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    @Override
    public void onLastItemVisible() {

        // Each time the end of the list shows, the next page is requested; the listener takes the
        // number back if that page fails.
        mPageNo++;
        requstUsersData();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Sets the pull label text before reloading.
        refreshView.getLoadingLayoutProxy().setPullLabel("上拉刷新...");
        // Reset to page 1 and clear before the request, so the answer starts a fresh list; the
        // request reuses the last known coordinates without asking for a new location.
        mPageNo = 1;
        if(mPageNo == 1){mUserList.clear();}
        mUserAdapter.notifyDataSetChanged();
        requstUsersData();
    }

}
