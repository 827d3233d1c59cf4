/*
 * Holds a pull-to-refresh list of talks in a fragment that takes a page type through newInstance.
 * onCreate prepares the API client and an empty UserList, onCreateView inflates the layout, and
 * onStart looks up the list once the fragment's view exists. The refresh, load-more and error
 * callbacks have empty bodies, so calling them has no effect.
 */
package com.obdefen.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.data.UserList;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.main.other.UserListAdapter;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

/**
 * Talks List Fragment.
 */
public class TalkListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    private static final String ARG_DATA_TYPE = "page_type";


    private ApiClient mApiClient;

    /** Talks List. */
    private PullToRefreshListView mPrListView;
    private ListView mLvMain;
    private UserListAdapter mLvAdapter;
    private UserList mUserList;

    /**
     * Instance.
     * @param type page type
     * @return Instance
     */
    public static TalkListFragment newInstance(int type) {
        TalkListFragment fragment = new TalkListFragment();
        Bundle args = new Bundle();
        // The type is stored under ARG_DATA_TYPE in the arguments bundle, so it is kept when the
        // system re-creates the fragment.
        args.putInt(ARG_DATA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public TalkListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = ApiClient.getInstance(getActivity());
        mUserList = new UserList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's root gets no layout parameters from a container.
        return inflater.inflate(R.layout.fragment_talk_list, null, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getView() is non-null here because onCreateView has already returned; the lookup runs
        // again each time the fragment starts.
        mPrListView = (PullToRefreshListView) getView().findViewById(R.id.ppc_main_talk_list);
        mLvMain = mPrListView.getRefreshableView();
    }

    @Override
    public void onLastItemVisible() {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /* (non-Javadoc)
     * @see com.obdefen.ui.BaseFragment#onException(java.lang.String, java.lang.Exception)
     */
    @Override
    public void onException(String api, Exception ex) {
    }

    /* (non-Javadoc)
     * @see com.obdefen.ui.BaseFragment#onApiError(java.lang.String, com.obdefen.api.ApiError)
     */
    @Override
    public void onApiError(String api, ApiError error) {
    }
}
