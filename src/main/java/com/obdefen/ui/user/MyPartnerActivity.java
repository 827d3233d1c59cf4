/*
 * Shows a paged list of partners sorted by the device's position, with pull-down refresh and
 * loading more rows on scroll. onCreate starts a one-shot location request, and onReceiveLocation
 * stores the coordinates and sends the first page request. requstUsersData, onRefresh and
 * onLastItemVisible share mPageNo and the isRequest flag, so only one list call runs at a time.
 * ContactListApiListener records the page it was created for, so a reply for a page the user has
 * since left is dropped and the current page is asked for instead.
 */
package com.obdefen.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Sex;
import com.obdefen.ui.BaseActivity;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.Search.SearchPartnerActivity;
import com.obdefen.ui.main.HomePartnersAdapter;
import com.obdefen.ui.main.up.PartnerInfoActivity;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;
import com.zaaach.toprightmenu.TopRightMenu;

import java.util.HashMap;
import java.util.Map;

public class MyPartnerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, BDLocationListener {

    /**
     * Rows asked for per call, sent as "psize".
     */
    private final static int PAGE_SIZE = 10;
    private View mContentView;
    private TopRightMenu mTopRightMenu;
    private RootViewManager mRootManager;
    private Language mSpeak;
    private Language mLearn;
    private Sex mSex;
    private Toolbar mToolbar;
    private ImageView mSearchig;
    private TextView mtitle;
    private HomePartnersAdapter mLvAdapter;
    private PullToRefreshListView mPrListView;
    private ListView mLvMain;
    /**
     * The 1-based page the list currently wants. Scrolling to the end raises it, refresh resets it
     * to 1, and a failed load lowers it again.
     */
    private int mPageNo = 1;
    private PartnerList mPartnerList;
    /**
     * Set while a list call is outstanding. requstUsersData does nothing while it is true, so
     * pages are never fetched in parallel.
     */
    private boolean isRequest = false;
    private LocationClient mLocationClient;
    /**
     * Holds the last location fix. Both values stay 0.0 until onReceiveLocation runs, so a refresh
     * before that sends zero coordinates.
     */
    private double mLongitude;
    private double mLatitude;
    private ApiClient mApiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_partner2);
        mApiClient = ApiClient.getInstance(this);
        mLocationClient = new LocationClient(this);
        // 注册监听函数
        mLocationClient.registerLocationListener(this);
        mToolbar = (Toolbar) findViewById(R.id.my_partners_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        // No list request is sent here; the first page is loaded only once a location fix arrives.
        mLocationClient.start();

        // The adapter holds this same list instance, so the listener changes it in place and then
        // only calls notifyDataSetChanged.
        mPartnerList = new PartnerList();
        mPrListView = (PullToRefreshListView) findViewById(R.id.my_partner_list);
        mLvMain = mPrListView.getRefreshableView();
        mLvAdapter = new HomePartnersAdapter(this);
        // Only pull-down refresh is enabled; more rows are loaded through onLastItemVisible.
        mPrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPrListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.ppc_comm_pull_down));
        mPrListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.ppc_comm_pull_release));
        mPrListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.ppc_comm_pull_refresh));
        mPrListView.setOnRefreshListener(this);
        mPrListView.setOnLastItemVisibleListener(this);
        mLvAdapter.setData(mPartnerList);
        mLvMain.setAdapter(mLvAdapter);
        mLvMain.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the client stops, so no fix is delivered to this activity
        // after it is destroyed.
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_partner_search://搜索伙伴
                startActivity(new Intent().setClass(this, SearchPartnerActivity.class));
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The client stops after the first fix, so every later page and refresh reuses these
        // stored coordinates.
        mLocationClient.stop();
        mLongitude = location.getLongitude();
        mLatitude = location.getLatitude();
        requstUsersData();
    }

    /**
     * Sends the current page number, the page size and the coordinates ("loc.x" is longitude,
     * "loc.y" is latitude), with "order" fixed at "1".
     */
    private void requstUsersData() {
        if (!isRequest) {
            isRequest = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("pno", String.valueOf(mPageNo));
            params.put("psize", String.valueOf(PAGE_SIZE));
            params.put("loc.x", String.valueOf(mLongitude));
            params.put("loc.y", String.valueOf(mLatitude));
            params.put("order", "1");
            // A new listener is built for each call, so it records the mPageNo in effect at this
            // moment.
            mApiClient.invoke("app/upartner/list.json", params, PartnerList.class, new ContactListApiListener());
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // If a call is still in flight, the request below is skipped, and the pending listener
        // sends page 1 once it finishes because the page no longer matches.
        mPageNo = 1;
        requstUsersData();
    }

    @Override
    public void onLastItemVisible() {
        // Returning before the increment stops repeated scroll-end events during a load from
        // skipping pages.
        if (isRequest) {
            return;
        }
        mPageNo++;
        requstUsersData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, PartnerInfoActivity.class);
        // The partner id is whatever id the adapter reports for the tapped row, passed on as a
        // string.
        intent.putExtra("partnerId", String.valueOf(adapterView.getAdapter().getItemId(position)));
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    /**
     * Handles the reply to one list call, clears isRequest and either applies the result or calls
     * again for the page now wanted.
     */
    private class ContactListApiListener implements ApiCompleteListener<PartnerList> {

        /**
         * Set from the outer mPageNo when the listener is created, which is when the request is
         * sent.
         */
        private final int mRequestPageNo = mPageNo;

        @Override
        public void onComplete(String api, PartnerList data) {
            isRequest = false;
            // Example: page 2 is loading and the user pulls to refresh, so mPageNo becomes 1. The
            // reply for page 2 fails this check, is dropped, and page 1 is requested, while the
            // refresh spinner keeps running.
            if (mRequestPageNo != mPageNo) {
                requstUsersData();
                return;
            }
            mPrListView.onRefreshComplete();
            // Page 1 replaces the whole list; any later page is appended.
            if (mPageNo == 1) {
                mPartnerList.clear();
            }
            mPartnerList.addAll(data);
            mLvAdapter.notifyDataSetChanged();
        }

        @Override
        public void onException(String api, Exception e) {
            // On failure the rows already loaded stay as they are and the page number is restored.
            onRequestFailed();
        }

        @Override
        public void onApiError(String api, ApiError error) {
            onRequestFailed();
        }

        private void onRequestFailed() {
            isRequest = false;
            if (mRequestPageNo != mPageNo) {
                requstUsersData();
                return;
            }
            mPrListView.onRefreshComplete();
            // Example: loading page 3 fails, so mPageNo drops back to 2 and the next scroll to the
            // end asks for page 3 again. A failed page 1 stays at 1.
            if (mPageNo > 1) {
                mPageNo--;
            }
        }
    }
}
