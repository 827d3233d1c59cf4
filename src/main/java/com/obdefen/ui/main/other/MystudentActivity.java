/*
 * Shows a paged, pull-to-refresh list of students ordered around the device's position. onCreate
 * starts a Baidu location request. The first fix stops the client, stores the coordinates and asks
 * for page 1 of app/ututor/student.json. Pulling down reloads page 1, and reaching the last row
 * asks for the next page. Each request gets its own ContactListApiListener, which records its page
 * and becomes mCurrentListener. Callbacks from any listener that is no longer current are ignored.
 * Page 1 replaces mPartnerList, later pages are appended to it, and a failed later page rolls
 * mPageNo back.
 */
package com.obdefen.ui.main.other;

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

public class MystudentActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, BDLocationListener {
    private Language mSpeak;
    private Language mLearn;
    private Sex mSex;
    private ApiClient mApiClient;
    private LocationClient mLocationClient;
    private PartnerList mPartnerList;
    private PullToRefreshListView mPrListView;
    private ListView mLvMain;
    private HomePartnersAdapter mLvAdapter;
    private double mLongitude;
    private double mLatitude;
    private RootViewManager mRootManager;
    private TextView mtitle;
    private View mContentView;
    private Toolbar mToolbar;
    private TextView tvtitle;
    private ImageView mSearchig;
    /**
     * Sent as "psize" with every request, while mPageNo (1-based) is sent as "pno".
     */
    private static final int PAGE_SIZE = 10;
    private int mPageNo = 1;
    /**
     * Set before invoke and cleared in every listener callback, so a call made while a request is
     * in flight is dropped, except a refresh, which replaces the request in flight.
     */
    private boolean isRequest = false;
    /**
     * The most recently created listener, used as a token so that only the newest request may
     * update the list or the flags.
     */
    private ContactListApiListener mCurrentListener;
    private TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_partner2);

        mApiClient = ApiClient.getInstance(this);

        // Nothing is fetched until this client reports a location, because the first page request
        // is made from onReceiveLocation.
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setOpenGps(true);// 打开gps
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // Filled in place by ContactListApiListener, which then calls notifyDataSetChanged on
        // mLvAdapter.
        mPartnerList = new PartnerList();
        tvtitle = (TextView) findViewById(R.id.home_title_tv);
        tvtitle.setText(R.string.my_student_msg);

        mPrListView = (PullToRefreshListView) findViewById(R.id.my_partner_list);
        mLvMain = mPrListView.getRefreshableView();

        mToolbar = (Toolbar) findViewById(R.id.my_partners_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLvAdapter = new HomePartnersAdapter(this);

        // Only pull-down refresh is enabled; the next page is loaded through the last-item-visible
        // callback instead of a pull-up gesture.
        mPrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPrListView.getLoadingLayoutProxy(true, false).setPullLabel(
                getString(R.string.ppc_comm_pull_down));
        mPrListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                getString(R.string.ppc_comm_pull_release));
        mPrListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                getString(R.string.ppc_comm_pull_refresh));
        mPrListView.setOnRefreshListener(this);
        mPrListView.setOnLastItemVisibleListener(this);

        mLvAdapter.setData(mPartnerList);

        mLvMain.setAdapter(mLvAdapter);
        mLvMain.setOnItemClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // onReceiveLocation has usually stopped the client already after the first fix; stopping
        // it again here covers a screen closed before any fix arrived.
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_partner_search:
                startActivity(new Intent().setClass(this,
                        SearchPartnerActivity.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn = false;
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isReturn = true;
        } else {
            isReturn = super.onOptionsItemSelected(item);
        }
        return isReturn;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stopping after the first fix means only one location is used, so new fixes don't trigger
        // repeated page-1 requests.
        mLocationClient.stop();
        mLongitude = location.getLongitude();
        mLatitude = location.getLatitude();
        // The coordinates are stored before this call because requstUsersData reads mLongitude and
        // mLatitude when it builds the parameters.
        requstUsersData();
    }

    private void requstUsersData() {
        // A call made while a request is pending is dropped without resending, so the caller must
        // not already have changed mPageNo expecting a request.
        if (!isRequest) {
            isRequest = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("pno", String.valueOf(mPageNo));
            params.put("psize", String.valueOf(PAGE_SIZE));
            // Longitude goes in loc.x and latitude in loc.y, formatted with String.valueOf; for
            // example, 116.4 becomes "116.4".
            params.put("loc.x", String.valueOf(mLongitude));
            params.put("loc.y", String.valueOf(mLatitude));
            params.put("order", "1");

            // The listener captures mPageNo now, so a later change to mPageNo cannot change how
            // this response is merged.
            mCurrentListener = new ContactListApiListener(mPageNo);
            mApiClient.invoke("app/ututor/student.json", params,
                    PartnerList.class, mCurrentListener);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mPageNo = 1;
        // Clearing the flag lets page 1 go out even while another request is pending; that older
        // request's listener stops being current, so its reply is discarded.
        isRequest = false;
        requstUsersData();
    }

    @Override
    public void onLastItemVisible() {
        // Returning early keeps mPageNo from advancing when no request would be sent.
        if (isRequest) {
            return;
        }
        // The page number is increased before the request and is restored by the listener on
        // failure; for example, if page 3 fails, mPageNo returns to 2 and the next scroll to the
        // end asks for 3 again.
        mPageNo += 1;
        requstUsersData();
    }


    private class ContactListApiListener implements
            ApiCompleteListener<PartnerList> {
        /**
         * The page this listener's request asked for; 1 means the reply replaces the list.
         */
        private final int mRequestPageNo;

        ContactListApiListener(int pageNo) {
            mRequestPageNo = pageNo;
        }

        @Override
        public void onComplete(String api, PartnerList data) {
            // A stale reply is dropped without touching isRequest, because the flag now belongs to
            // the newer request.
            if (this != mCurrentListener) {
                return;
            }
            isRequest = false;
            mPrListView.onRefreshComplete();
            // Uses the page number taken when the request was sent.
            if (mRequestPageNo == 1) {
                // Without this clear, a refresh would append page 1 after the rows already shown.
                mPartnerList.clear();
            }
            mPartnerList.addAll(data);
            mLvAdapter.notifyDataSetChanged();
        }

        @Override
        public void onException(String api, Exception e) {
            if (this != mCurrentListener) {
                return;
            }
            isRequest = false;
            mPrListView.onRefreshComplete();
            // A failed page 1 leaves mPageNo at 1, and a later page goes back one; for example, a
            // failure on page 2 sets mPageNo to 1.
            if (mRequestPageNo > 1) {
                mPageNo = mRequestPageNo - 1;
            }
        }

        @Override
        public void onApiError(String api, ApiError error) {
            // Same handling as onException: ignored when stale, otherwise the flags are cleared
            // and the page is rolled back.
            if (this != mCurrentListener) {
                return;
            }
            isRequest = false;
            mPrListView.onRefreshComplete();
            if (mRequestPageNo > 1) {
                mPageNo = mRequestPageNo - 1;
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this, PartnerInfoActivity.class);
        // The id comes from the list adapter's getItemId for the tapped row and is sent as the
        // "partnerId" string extra, together with "type" set to "1".
        String partnerId = String.valueOf(parent.getAdapter().getItemId(
                position));
        intent.putExtra("partnerId", partnerId);
        intent.putExtra("type", "1");
        startActivity(intent);

    }

}
