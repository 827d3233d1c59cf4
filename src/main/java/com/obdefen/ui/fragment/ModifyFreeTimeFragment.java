/*
 * Edits the free-time schedule of the UserInfo passed in through the fragment arguments. The
 * schedule is shown in a list, grows by the day and time that TimeDataActivity returns, and
 * shrinks through the adapter's delete callback. mUserInfo.freeTime is the one shared object: it
 * is handed to the adapter once, and later changes are made to it in place and followed only by
 * notifyDataSetChanged. Submit uploads the whole schedule as JSON behind a progress dialog, which
 * the success callback or the overridden error handlers dismiss.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.FreeTime;
import com.obdefen.data.UserInfo;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.main.other.TimeDataActivity;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.FixedHeightListView;

import java.util.HashMap;
import java.util.Map;

public class ModifyFreeTimeFragment extends BaseFragment implements View.OnClickListener,
        FreeTimeDayLvAdaper.OnDeleteListener {
    /**
     * Request code that ties the add click to the branch in onActivityResult that reads the picked
     * day and time.
     */
    private static final int REQ_DAY_TIME = 1;
    private RootViewManager mRootManager;
    private FixedHeightListView mFhListView;
    private TextView mTvAdd;
    private Button mBtnSubmit;
    private FreeTimeDayLvAdaper mLvAdaper;
    private ScrollView mContentView;
    private ApiClient mApiClient;
    private ProgressDialog mPgDialog;
    private UserInfo mUserInfo;

    /**
     * Creates a new instance of this fragment for the given user.
     * 
     * @param userInfo the user whose free time is edited.
     * @return A new instance of fragment ModifyFreeTimeFragment.
     */
    public static ModifyFreeTimeFragment newInstance(UserInfo userInfo) {
        ModifyFreeTimeFragment fragment = new ModifyFreeTimeFragment();
        Bundle args = new Bundle();
        // The "user_info" key must match the one onCreate reads back.
        args.putParcelable("user_info", userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = ApiClient.getInstance(getActivity());
        // getArguments() returns null when the fragment was not built through newInstance, so this
        // line needs that factory. onCreateView reads mUserInfo.freeTime, so this must run first.
        mUserInfo = getArguments().getParcelable("user_info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mContentView = (ScrollView) mRootManager.setContentView(R.layout.fragment_free_time);
        mFhListView = (FixedHeightListView) mContentView.findViewById(R.id.fhlv_free_time_main);
        mTvAdd = (TextView) mContentView.findViewById(R.id.tv_free_time_add);
        mBtnSubmit = (Button) mContentView.findViewById(R.id.btn_free_time_submit);
        mPgDialog = new ProgressDialog(getActivity());
        mTvAdd.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mLvAdaper = new FreeTimeDayLvAdaper(getActivity(), true);
        mLvAdaper.setOnDeleteListener(this);
        mFhListView.setAdapter(mLvAdaper);
        mPgDialog.setCanceledOnTouchOutside(false);
        // Later edits do not call setData again. They change mUserInfo.freeTime itself and then
        // call notifyDataSetChanged.
        mLvAdaper.setData(mUserInfo.freeTime);
        return mRootManager.getRootView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_DAY_TIME:
                switch (resultCode) {
                    // Only RESULT_OK reads the extras. A cancelled picker, or any other result,
                    // leaves the schedule as it was.
                    case Activity.RESULT_OK:
                        String day = data.getStringExtra("day");
                        String time = data.getStringExtra("time");
                        // The "day" and "time" extras are added under that day in the schedule,
                        // and the list is redrawn.
                        mUserInfo.freeTime.addTimeByDay(day, time);
                        mLvAdaper.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
                break;

            default:
                // Request codes this fragment did not issue are passed to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_free_time_add:
                Intent intent = new Intent(getActivity(), TimeDataActivity.class);
                startActivityForResult(intent, REQ_DAY_TIME);
                break;

            case R.id.btn_free_time_submit:
                // The dialog is shown before the call. Success dismisses it inline, and both
                // failure paths go through this fragment's overrides, which dismiss it too.
                mPgDialog.setMessage(getActivity().getString(R.string.ppc_laoding));
                mPgDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                // The whole schedule is sent as a single "freetime" JSON string, not just the
                // entries that changed.
                params.put("freetime", mUserInfo.freeTime.toJSONString());
                mApiClient.invoke("app/usercenter/updateFreeTime.json", params, ApiStatus.class,
                        new ApiCompleteListener<ApiStatus>() {

                            @Override
                            public void onComplete(String api, ApiStatus data) {
                                if (mPgDialog.isShowing()) {
                                    mPgDialog.dismiss();
                                }
                                // On success a toast is shown and the fragment stays open.
                                PublicUtil.showToast(getActivity(), getString(R.string.ppc_find_email_update_sucess));
                            }

                            @Override
                            public void onException(String api, Exception e) {
                               // Delegating to the fragment's own override dismisses the dialog
                               // before BaseFragment's handling runs.
                               ModifyFreeTimeFragment.this.onException(api, e);
                            }

                            @Override
                            public void onApiError(String api, ApiError error) {
                                ModifyFreeTimeFragment.this.onApiError(api, error);
                            }
                        });

                break;

            default:
                break;
        }
    }

    @Override
    public void onException(String api, Exception e) {
        // The isShowing guard lets these handlers run safely even when no submit is in progress.
        if (mPgDialog.isShowing()) {
            mPgDialog.dismiss();
        }
        super.onException(api, e);
    }

    @Override
    public void onApiError(String api, ApiError error) {
        if (mPgDialog.isShowing()) {
            mPgDialog.dismiss();
        }
        super.onApiError(api, error);
    }

    @Override
    public void onDelete(String day, int position) {
        // The row is found by day and by its index within that day's times. If the day still has
        // times, the one at that index is removed. If hasTime(day) then reports false, the day's
        // FreeTime is also dropped from the list, so the day's group disappears.
        FreeTime time = mUserInfo.freeTime.getTimeByDay(day);
        if (mUserInfo.freeTime.hasTime(day)) {
            time.getTimes().remove(position);
        }
        if (!mUserInfo.freeTime.hasTime(day)) {
            mUserInfo.freeTime.list.remove(time);
        }
        mLvAdaper.notifyDataSetChanged();
    }
}
