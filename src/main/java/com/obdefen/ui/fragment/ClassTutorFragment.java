/*
 * Prepares a pull-to-refresh list and a loading dialog and tracks which page it is on. The API
 * client and the dialog are made once in onCreate. onStart follows onCreateView, so getView() is
 * available, and on every start it attaches the list listeners and shows the dialog again. A pull
 * from the top sets the page to 1, and each time the last row comes into view the page goes up by
 * one.
 */
package com.obdefen.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.ui.BaseFragment;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

public class ClassTutorFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    private static final int PAGE_SIZE = 10;

    private ApiClient mApiClient;

    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private ProgressDialog mPgDialog;
    /**
     * The page starts at 1 and is changed only by onRefresh and onLastItemVisible.
     */
    private int mPageNo = 1, currentPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is given when inflating, so the root gets no layout params from a container.
        return inflater.inflate(R.layout.fragment_tutor_list, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApiClient = ApiClient.getInstance(getActivity());

        mPgDialog = new ProgressDialog(getActivity());
        mPgDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {

        mPullListView = (PullToRefreshListView) getView().findViewById(R.id.lv_tutor_main);
        mListView = mPullListView.getRefreshableView();
        // Refresh fires only when pulling from the start; paging at the end is driven by
        // onLastItemVisible.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setOnLastItemVisibleListener(this);
        mPgDialog.setMessage(getString(R.string.ppc_laoding));
        mPgDialog.show();
    }

    @Override
    public void onLastItemVisible() {
        // The page goes up by one whenever the last row shows, e.g. from 2 to 3.
        mPageNo++;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mPageNo = 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
