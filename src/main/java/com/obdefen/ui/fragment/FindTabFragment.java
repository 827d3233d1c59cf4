/*
 * Shows two tab labels, phone and email, and reports the chosen tab to its host activity. The host
 * becomes the listener in onAttach only when it is a FindPwdActivity that also implements
 * OnTabChangeListener. changeTab then swaps the two labels' backgrounds and text colours and calls
 * onTabChanged. Clicks on either label and outside callers both go through changeTab.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.ui.main.other.FindPwdActivity;

public class FindTabFragment extends Fragment implements View.OnClickListener {

	public static final int TAB_PWD_PHONE = 1;
	public static final int TAB_PWD_EMAIL = 2;

	public static interface OnTabChangeListener {
		void onTabChanged(int tabIndex);
	}

	private View vLayTabRoot;
	private TextView tvTabPhone;
	private TextView tvTabEmail;
	private OnTabChangeListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if ((activity instanceof FindPwdActivity)
				&& (activity instanceof OnTabChangeListener)) {
			// Without this assignment changeTab does nothing at all: it neither restyles the
			// labels nor notifies anyone.
			mListener = (OnTabChangeListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vLayTabRoot = inflater.inflate(R.layout.fragment_tab_tutor, container,
				false);
		// The layout's my_tutor_msg view serves as the email tab and my_student_msg as the phone
		// tab, and onClick maps the same two ids.
		tvTabEmail = (TextView) vLayTabRoot.findViewById(R.id.my_tutor_msg);
		tvTabPhone = (TextView) vLayTabRoot.findViewById(R.id.my_student_msg);
		tvTabPhone.setText(R.string.ppc_tab_my_phone);
		tvTabEmail.setText(R.string.ppc_tab_my_email);
		tvTabEmail.setOnClickListener(this);
		tvTabPhone.setOnClickListener(this);
		return vLayTabRoot;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_tutor_msg:
			changeTab(TAB_PWD_EMAIL);
			break;

		case R.id.my_student_msg:
			changeTab(TAB_PWD_PHONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Restyles the selected tab as active and the other as inactive, then notifies the listener.
	 * An index other than TAB_PWD_PHONE or TAB_PWD_EMAIL skips the restyle but is still passed to
	 * onTabChanged. It touches the label views, so onCreateView must have run first.
	 */
	public void changeTab(int tabIndex) {
		if (mListener != null) {
			switch (tabIndex) {
			case TAB_PWD_PHONE:
				tvTabPhone.setBackgroundResource(R.drawable.threez);
				tvTabEmail.setBackgroundResource(R.drawable.four);
				tvTabPhone.setTextColor(tvTabPhone.getResources().getColor(R.color.base_color_text_white));
				tvTabEmail.setTextColor(tvTabEmail.getResources().getColor(R.color.partner_text_bg));
				break;

			case TAB_PWD_EMAIL:
				tvTabPhone.setBackgroundResource(R.drawable.four);
				tvTabEmail.setBackgroundResource(R.drawable.onez);
				tvTabPhone.setTextColor(tvTabPhone.getResources().getColor(R.color.partner_text_bg));
				tvTabEmail.setTextColor(tvTabEmail.getResources().getColor(R.color.base_color_text_white));
				break;
			default:
				break;
			}
			mListener.onTabChanged(tabIndex);
		}
	}
}
