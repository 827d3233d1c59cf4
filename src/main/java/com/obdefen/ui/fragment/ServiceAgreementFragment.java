/*
 * Shows the service agreement layout under a title bar whose back button closes the screen.
 * onCreateView sets the title and registers this fragment as the back-click listener, and onClick
 * matches the click by view id.
 */
package com.obdefen.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

public class ServiceAgreementFragment extends BaseFragment implements View.OnClickListener{


    private RootViewManager mRootManager;
    private View mContentView;
    private TextView mTvService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        // 设置根视图为传递过来的View
        mContentView = mRootManager.setContentView(R.layout.fragment_service_agreement);
        // 初始化子视图
        mRootManager.setTitle(R.string.ppc_service_title);
        mRootManager.setBackClick(this);
        mTvService = (TextView) mContentView.findViewById(R.id.tv_service_agreement);
        // Returns the manager's root view, which holds the title bar around the content, not the
        // content view alone.
        return mRootManager.getRootView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lay_title_bar_back:
                finish();
                break;
        }
    }

}
