/*
 * Shows the users matching one id, taken from the "snname" extra, in a pull-to-refresh list with
 * ten users per page. initView builds the list and adapter and makes the first request. Pulling
 * down resets to page 1 and clears the list, and reaching the last row asks for the next page.
 * Every request goes to the same find endpoint through requstUsersData, and each answer goes to a
 * new UserListApiListener, which appends rows or, on failure, rolls the page number back. Tapping
 * a row opens that partner's details.
 */
package com.obdefen.ui.main.other;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.PartnerList;
import com.obdefen.ui.base.BaseActivity;
import com.obdefen.ui.main.up.PartnerInfoActivity;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class SearchIdActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Shared client from ApiClient.getInstance, set in initContent before initView makes the first
     * request.
     */
    private ApiClient mApiClient;

    /**
     * 1-based page to ask for next; raised by onLastItemVisible, reset by onRefresh, and read by
     * the listener to decide whether to clear the list.
     */
    private int mPageNo = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * Backing list for the adapter; rows are added and cleared in place, followed by
     * notifyDataSetChanged.
     */
    private PartnerList mUserList;
    private ListView mListView;
    private UserListAdapter mUserAdapter;
    private PullToRefreshListView mPullListView;

    private ImageView mTitleLeft;
    private ImageView mTitleRigth;
    private TextView mTitleCenter;

    /**
     * Value of the "snname" extra, sent unchanged as the search key with every page; null if the
     * extra is absent.
     */
    private String id;

    @Override
    protected void initContent() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent=getIntent();
        id=intent.getStringExtra("snname");
        setContentView(R.layout.activity_search_list);
        mApiClient = ApiClient.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* 检查联网状态 */
        if(!PublicUtil.isConn(this)){

            String str =this.getString(R.string.ppc_conection_wrong);

            PublicUtil.showToast(this, str);
        }
    }

    @Override
    protected boolean isUmengRecordActivity() {
        return true;
    }

    @Override
    protected void initData() {

        /*  添加标题栏  */
        mTitleLeft.setImageResource(R.drawable.fragment_chat);
        mTitleRigth.setVisibility(View.GONE);
        mTitleCenter.setText(R.string.ppc_search_result_list_text);
    }

    @Override
    protected void initView() {

        mTitleLeft = (ImageView) findViewById(R.id.title_left);
        mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
        mTitleCenter = (TextView) findViewById(R.id.title_center);

        mTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SearchIdActivity.this.finish();

            }
        });
        mUserList = new PartnerList();
        mUserAdapter = new UserListAdapter(this, UserListAdapter.UserType.PARTNER);
        /*  下拉刷新view  */
        mPullListView = (PullToRefreshListView) findViewById(R.id.ppc_search_result_list);
        mListView = mPullListView.getRefreshableView();
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setOnLastItemVisibleListener(this);
        /*  添加数据  */
        mUserAdapter.setData(mUserList);
        mListView.setAdapter(mUserAdapter);
        // First load, page 1; it runs after the adapter is attached, so the answer has a list to
        // fill.
        requstUsersData();
    }

    /**
     * Sends snname, the page size and the current mPageNo; each call creates a new listener, which
     * captures that page number.
     */
    private void requstUsersData() {

        Map<String, String> paramap = new HashMap<String, String>();

        paramap.put("snname", id);

        paramap.put("psize", String.valueOf(PAGE_SIZE));

        paramap.put("pno", String.valueOf(mPageNo));

        mApiClient.invoke("app/partner/find.json",
                paramap, PartnerList.class, new UserListApiListener());
    }

    /**
     * Errors and exceptions end the refresh indicator, take back the page number of a failed
     * later page and go to the activity's handlers, which show them; the list keeps its rows.
     */
    private class UserListApiListener implements ApiCompleteListener<PartnerList> {

        /**
         * mPageNo at the moment the request was sent. The rollback happens only if no later scroll
         * or refresh has changed mPageNo since then: if page 3 fails while mPageNo is still 3, it
         * goes back to 2, and the next scroll asks for 3 again.
         */
        private final int mRequestPage = mPageNo;

        @Override
        public void onApiError(String api, ApiError error) {
            mPullListView.onRefreshComplete();
            if (mRequestPage > 1 && mRequestPage == mPageNo) {
                --mPageNo;
            }
            SearchIdActivity.this.onApiError(api, error);
        }

        @Override
        public void onComplete(String api, PartnerList data) {
            mPullListView.onRefreshComplete();
            // The clear depends on the current mPageNo, not on the page this answer was for.
            if (mPageNo == 1) {
                mUserList.clear();
            }
            mUserList.addAll(data);
            mUserAdapter.notifyDataSetChanged();
        }

        @Override
        public void onException(String api, Exception e) {
            mPullListView.onRefreshComplete();
            if (mRequestPage > 1 && mRequestPage == mPageNo) {
                --mPageNo;
            }
            SearchIdActivity.this.onException(api, e);
        }

    }

    @Override
    public void onLastItemVisible() {

        // Each call raises the page and sends a request; the listener takes the number back if
        // that page fails.
        mPageNo++;
        requstUsersData();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Sets the pull label text before reloading.
        refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.ppc_comm_pull_down));

        // Back to page 1 with an emptied list, so the reload replaces rows rather than appending
        // them.
        mPageNo = 1;
        mUserList.clear();
        mUserAdapter.notifyDataSetChanged();

        requstUsersData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(SearchIdActivity.this, PartnerInfoActivity.class);
        // The adapter's item id for the row, passed as a string, goes to the details screen with
        // type "1".
        intent.putExtra("partnerId", String.valueOf(parent.getAdapter().getItemId(position)));
        intent.putExtra("type", "1");
        startActivity(intent);
    }
}
