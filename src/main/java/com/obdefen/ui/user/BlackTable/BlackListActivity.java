/*
 * Shows a paged list of partners from the "app/illegalMemembers/find.json" endpoint in a
 * pull-to-refresh list and opens a partner detail screen when a row is tapped. onCreate binds one
 * shared PartnerList to the adapter and sends the first request. Pulling down resets to page 1 and
 * raises a generation counter, and reaching the last row requests the next page. Each request
 * hands its page number and generation to a ContactListApiListener. That listener drops replies
 * from older generations, replaces the list for page 1, appends any later page, and on failure
 * steps the page counter back.
 */
package com.obdefen.ui.user.BlackTable;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.PartnerList;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.main.HomePartnersAdapter;
import com.obdefen.ui.main.up.PartnerInfoActivity;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;
import com.zaaach.toprightmenu.TopRightMenu;

import java.util.HashMap;
import java.util.Map;

public class BlackListActivity extends FragmentActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    private TextView mtitle;
    private ImageView mSearchig;
    private View mContentView;
    private PullToRefreshListView mPrListView;
    private ListView mLvMain;
    private HomePartnersAdapter mLvAdapter;
    private RootViewManager mRootManager;
    private PartnerList mPartnerList;
    /**
     * Sent as "psize" with every request, so each reply is asked for at most this many rows.
     */
    private static final int PAGE_SIZE = 10;
    private ApiClient mApiClient;
    private TopRightMenu mTopRightMenu;
    /**
     * The 1-based page that the next request asks for. Refresh resets it to 1, reaching the last
     * row adds one, and a failed later page takes one away again.
     */
    private int mPageNo = 1;
    /** Goes up on each refresh so that replies to requests sent before it are dropped. */
    private int mRequestGen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        mApiClient = ApiClient.getInstance(BlackListActivity.this);
        ImageView back = (ImageView) findViewById(R.id.black_list_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //初始化data
        mPartnerList = new PartnerList();
        //初始化listView数据
        mPrListView = (PullToRefreshListView) findViewById(R.id.my_blcak_list);
        mLvMain = mPrListView.getRefreshableView();
        mLvAdapter = new HomePartnersAdapter(this);
        // listview
        mPrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPrListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.ppc_comm_pull_down));
        mPrListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.ppc_comm_pull_release));
        mPrListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.ppc_comm_pull_refresh));
        mPrListView.setOnRefreshListener(this);
        //设置翻页监听
        mPrListView.setOnLastItemVisibleListener(this);
        // The adapter keeps this same PartnerList instance, and the listener changes it in place
        // before calling notifyDataSetChanged. Assigning a new list object to mPartnerList would
        // leave the adapter showing the old one.
        mLvAdapter.setData(mPartnerList);
        mLvMain.setAdapter(mLvAdapter);
        mLvMain.setOnItemClickListener(this);
        //数据请求
        requstUsersData();
    }

    // 黑名单请求
    private void requstUsersData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pno", String.valueOf(mPageNo));
        params.put("psize", String.valueOf(PAGE_SIZE));
        // The listener captures the page and generation at send time, so its reply is judged by
        // the request it answers and not by the current value of mPageNo.
        mApiClient.invoke("app/illegalMemembers/find.json", params, PartnerList.class, new ContactListApiListener(mPageNo, mRequestGen));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mPageNo = 1;
        // Any request still in flight carries the old generation, so its reply is ignored. For
        // example, page 3 is sent with generation 0 and the user then refreshes: the generation
        // becomes 1, and the later page-3 reply is dropped instead of being appended to the new
        // page-1 list.
        mRequestGen++;
        requstUsersData();
    }

    @Override
    public void onLastItemVisible() {
        //加载更多请求
        mPageNo++;
        // Each call moves on exactly one page: with mPageNo at 2 this sends pno=3.
        requstUsersData();
    }

    //Item点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(BlackListActivity.this, PartnerInfoActivity.class);
        // The partner id comes from the adapter's getItemId for the tapped row and is passed as a
        // string, together with type "3".
        intent.putExtra("partnerId", String.valueOf(parent.getAdapter().getItemId(position)));
        intent.putExtra("type", "3");
        startActivity(intent);
    }

    //黑名单请求监听
    private class ContactListApiListener implements ApiCompleteListener<PartnerList> {
        private final int mPage;
        private final int mGen;

        ContactListApiListener(int page, int gen) {
            mPage = page;
            mGen = gen;
        }

        private void handleFailure() {
            // A reply from before the latest refresh changes nothing, not even the refresh
            // indicator.
            if (mGen != mRequestGen) {
                return;
            }
            mPrListView.onRefreshComplete();
            // The counter is only stepped back when the failed page is still the newest one asked
            // for, and page 1 is never stepped back. For example, if mPageNo is 3 and page 3
            // fails, mPageNo goes back to 2, so the next last-row event asks for page 3 again.
            if (mPage > 1 && mPage == mPageNo) {
                mPageNo--;
            }
        }

        @Override
        public void onException(String action, Exception e) {
            // errors leave the current list unchanged
            handleFailure();
        }

        @Override
        public void onApiError(String action, ApiError error) {
            // errors leave the current list unchanged
            handleFailure();
        }

        @Override
        public void onComplete(String action, PartnerList data) {
            if (mGen != mRequestGen) {
                return;
            }
            mPrListView.onRefreshComplete();
            // The page sent with the request decides: a page-1 reply replaces the list and any
            // later page appends.
            if (mPage == 1) {
                // The list is cleared only when the page-1 reply arrives, so the old rows stay
                // visible while a refresh is running.
                mPartnerList.clear();
            }
            mPartnerList.addAll(data);
            mLvAdapter.notifyDataSetChanged();
        }
    }
}
