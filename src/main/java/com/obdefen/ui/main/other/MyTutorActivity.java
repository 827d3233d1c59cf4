/*
 * Shows a paged, pull-to-refresh list of tutors, sent with the device's location. A Baidu
 * LocationClient is started in onCreate, and its first fix stops it and stores the coordinates.
 * requstUsersData asks for page mPageNo of PAGE_SIZE items; isRequest allows one request at a
 * time, and mReloadPending marks a page-1 reload that runs when the in-flight request ends.
 * Reaching the last item loads the next page; page 1 replaces the list and later pages append.
 * Tapping a row opens TutorInfoActivity with the row's id.
 */
package com.obdefen.ui.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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
import com.obdefen.ui.BaseActivity;
import com.obdefen.ui.main.HomeTutorsAdapter;
import com.obdefen.ui.main.up.TutorInfoActivity;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class MyTutorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,BDLocationListener{

	/**
	 * Sent as psize; each page asks for 10 tutors.
	 */
	private static final int PAGE_SIZE = 10;
	
	private TextView tvtitle;
	private ApiClient mApiClient;
	private PullToRefreshListView mPrListView;
	private ListView mLvMain;
	private TutorList mTutorList;
	private HomeTutorsAdapter mLvAdapter;

	/**
	 * One-based page number sent as pno; raised by scrolling, reset to 1 by refresh or a pending
	 * reload.
	 */
	private int mPageNo = 1;

	private static final int REQ_CODE_TUTOR_SPEAK = 11;
	private static final int REQ_CODE_TUTOR_SEX = 21;
	private static final int REQ_CODE_TUTOR_COST = 31;
	
	/**
	 * 0.0 until the first location fix; sent as loc.x (longitude) and loc.y (latitude).
	 */
	private double mLongitude;
	private double mLatitude;
	 private LocationClient mLocationClient;
	 /**
	  * True while a list request is in flight; requstUsersData ignores calls while it is set.
	  */
	 private boolean isRequest = false;
	 /**
	  * Set when a reload was asked for during a request; consumed by reloadIfPending once that
	  * request ends.
	  */
	 private boolean mReloadPending = false;
	 private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApiClient = ApiClient.getInstance(this);
		mTutorList = new TutorList();
		setContentView(R.layout.fragment_partner_list);
		mLocationClient = new LocationClient(this);
	      mLocationClient.registerLocationListener(this);
	        LocationClientOption option = new LocationClientOption();
			// Fixes are requested in Baidu's bd09ll coordinates and sent on unconverted.
			option.setCoorType("bd09ll"); 
			option.setOpenGps(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		mPrListView=(PullToRefreshListView)findViewById(R.id.my_teacher_list);
		mLvMain = mPrListView.getRefreshableView();
		tvtitle=(TextView)findViewById(R.id.mytutortitle);
		tvtitle.setText(R.string.ppc_tab_my_teacher);
		mToolbar = (Toolbar) findViewById(R.id.student_toolbar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		new LocationClientOption();
		mLvAdapter = new HomeTutorsAdapter(this);
		// Labels are set on the pull-down (start) header only, not on the end loader.
		mPrListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.ppc_comm_pull_down));
		mPrListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.ppc_comm_pull_release));
		mPrListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.ppc_comm_pull_refresh));
		mPrListView.setOnRefreshListener(this);
		mPrListView.setOnLastItemVisibleListener(this);

		mLvAdapter.setData(mTutorList);
		mLvMain.setAdapter(mLvAdapter);

		mLvMain.setOnItemClickListener(this);

		// The first request goes out right away, normally before any fix, so it carries 0.0
		// coordinates.
		requstUsersData();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		// Stopped after the first fix, so only one location is used for the screen's lifetime.
		mLocationClient.stop();
		mLongitude = location.getLongitude();
		mLatitude = location.getLatitude();
		// A request in flight defers the reload; otherwise one goes out at once with the current
		// page number.
		if (isRequest) {
			mReloadPending = true;
		} else {
			requstUsersData();
		}
	}

	@Override
	protected void onDestroy() {
		mLocationClient.unRegisterLocationListener(this);
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * Returns true when it started a page-1 reload, letting onComplete drop the now-stale
	 * response.
	 */
	private boolean reloadIfPending() {
		if (!mReloadPending) {
			return false;
		}
		mReloadPending = false;
		mPageNo = 1;
		requstUsersData();
		return true;
	}


	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void requstUsersData() {
		if (!isRequest) {
			isRequest = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("pno", String.valueOf(mPageNo));
			params.put("psize", String.valueOf(PAGE_SIZE));
			params.put("loc.x", String.valueOf(mLongitude));
			params.put("loc.y", String.valueOf(mLatitude));
			params.put("filterTutor", "1");
			params.put("order", "1");
			mApiClient.invoke("app/ututor/teacher.json", params, TutorList.class, new TutorListApiListener());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh while a request is in flight is deferred and replayed as page 1 when that
		// request returns.
		mPageNo = 1;
		// A refresh while a request is in flight reloads page 1 when that request returns.
		mReloadPending = isRequest;
		requstUsersData();
	}

	private class TutorListApiListener implements ApiCompleteListener<TutorList> {

		@Override
		public void onException(String api, Exception ex) {
			isRequest = false;
			mPrListView.onRefreshComplete();
			// Undoes the increment from onLastItemVisible so the next scroll retries the same
			// page, e.g. a failed page 3 sets mPageNo back to 2.
			if (mPageNo > 1) {
				mPageNo--;
			}
			reloadIfPending();
		}

		@Override
		public void onApiError(String api, ApiError err) {
			isRequest = false;
			mPrListView.onRefreshComplete();
			if (mPageNo > 1) {
				mPageNo--;
			}
			reloadIfPending();
		}

		@Override
		public void onComplete(String api, TutorList data) {
			isRequest = false;
			mPrListView.onRefreshComplete();
			// A pending reload takes priority: this response is dropped and page 1 is fetched with
			// the current coordinates.
			if (reloadIfPending()) {
				return;
			}
			// Page 1 replaces the list contents, later pages append; e.g. after pages 1 and 2 the
			// adapter holds up to 20 tutors.
			if (mPageNo == 1) {
				mTutorList.clear();
			}
			mTutorList.addAll(data);
			mLvAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLastItemVisible() {
		// Skipped while loading so a fast scroll cannot advance mPageNo past the page still in
		// flight.
		if (isRequest) {
			return;
		}
		mPageNo++;
		requstUsersData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TutorInfoActivity.class);
		// The tutor id passed on is the adapter's item id for the row, as a string.
		intent.putExtra("tutorId",
				String.valueOf(parent.getAdapter().getItemId(position)));
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The toolbar's home (up) arrow acts like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
