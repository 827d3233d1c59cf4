/*
 * Shows two text tabs, switches their colors and backgrounds when one is tapped, and passes the
 * chosen index to the hosting activity. The host is used as a listener only when it is a
 * MyTutorActivity that also implements OnTabChangeListener; otherwise changeTab does nothing at
 * all. onAttach runs before onCreateView, so the listener is already set when onCreateView checks
 * the account's tutorStatus and, for status 0, hides the tab bar and calls changeTab.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.ui.main.other.MyTutorActivity;

public class ClassTabFragment extends Fragment implements View.OnClickListener {

    public static interface OnTabChangeListener {
        public void onTabChanged(int index);
    }

    private OnTabChangeListener mListener;

    private View vLayTabRoot;

    private TextView tvTabTutor, tvTabStu;

    public static final int TAB_CLASS_TUTOR = 1;
    public static final int TAB_CLASS_STU = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both checks must pass; a host that implements the interface but is a different activity
        // leaves mListener null.
        if (activity instanceof MyTutorActivity && activity instanceof OnTabChangeListener) {
            mListener = (OnTabChangeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vLayTabRoot = inflater.inflate(R.layout.fragment_tab_tutor, container, false);

        tvTabTutor = (TextView) vLayTabRoot.findViewById(R.id.my_tutor_msg);
        tvTabStu = (TextView) vLayTabRoot.findViewById(R.id.my_student_msg);
        // 判断是否为导师
        int status = AccountManager.getInstance(getActivity()).getAccount().tutorStatus;
        // Status 0 hides the tab bar and calls changeTab(12). 12 matches neither tab constant, so
        // no styling changes and the listener receives 12.
        if (status == 0) {
            vLayTabRoot.setVisibility(View.GONE);
            // 切换
            changeTab(12);
        } else {
            vLayTabRoot.setVisibility(View.VISIBLE);
        }

        tvTabTutor.setOnClickListener(this);
        tvTabStu.setOnClickListener(this);

        return vLayTabRoot;
    }

    /**
     * Restyles the tabs for TAB_CLASS_TUTOR or TAB_CLASS_STU and then reports the position to the
     * listener; any other value is only reported. With no listener the tabs are not restyled
     * either.
     */
    public void changeTab(int position) {
        if (null != mListener) {
            switch (position) {
                case TAB_CLASS_TUTOR:
                    tvTabTutor.setBackgroundResource(R.drawable.onez);
                    tvTabStu.setBackgroundResource(R.drawable.four);
                    tvTabTutor.setTextColor(Color.WHITE);
                    tvTabStu.setTextColor(Color.BLACK);
                    break;
                case TAB_CLASS_STU:
                    tvTabTutor.setBackgroundResource(R.drawable.four);
                    tvTabStu.setBackgroundResource(R.drawable.threez);
                    tvTabTutor.setTextColor(Color.BLACK);
                    tvTabStu.setTextColor(Color.WHITE);

                    break;

                default:
                    break;
            }
            mListener.onTabChanged(position);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_tutor_msg:
                changeTab(TAB_CLASS_TUTOR);
                break;
            case R.id.my_student_msg:
                changeTab(TAB_CLASS_STU);
                break;
            default:
                break;
        }

    }

}
