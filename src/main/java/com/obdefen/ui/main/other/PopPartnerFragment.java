/*
 * A three-tab bar: the contact list, received requests and sent requests. A click or an outside
 * call to changeTab marks exactly one tab as selected and passes the index to the host through
 * OnTabChangeListener. The listener is set only when the fragment is attached to
 * PopPartnerActivity, so with any other host changeTab does nothing.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovio.partner.R;

public class PopPartnerFragment extends Fragment implements View.OnClickListener {
	/**
	 * These values are passed to onTabChanged and saved by PopPartnerActivity under "page_index".
	 */
	public static final int TAB_PARTNER_MSG = 1;
	public static final int TAB_PARTNER_GET = 2;
	public static final int TAB_PARTNER_SEND = 3;
	private TextView tvMsg;
	private TextView tvGet;
	private TextView tvSend;

	private View vLayTabRoot;

	private OnTabChangeListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both checks must pass; with any other host mListener stays null and tab changes are
		// ignored.
		if (activity instanceof PopPartnerActivity) {
			if (activity instanceof OnTabChangeListener) {
				mListener = (OnTabChangeListener) activity;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		vLayTabRoot = inflater.inflate(R.layout.fragment_tab_partner,
				container, false);
		// changeTab uses these views, so it may only be called after onCreateView has run.
		tvMsg = (TextView) vLayTabRoot.findViewById(R.id.my_partner_msg);
		tvGet = (TextView) vLayTabRoot.findViewById(R.id.my_get_msg);
		tvSend = (TextView) vLayTabRoot.findViewById(R.id.my_send_msg);
		tvMsg.setOnClickListener(this);
		tvGet.setOnClickListener(this);
		tvSend.setOnClickListener(this);

		return vLayTabRoot;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_partner_msg:
			changeTab(TAB_PARTNER_MSG);
			break;
		case R.id.my_get_msg:
			changeTab(TAB_PARTNER_GET);
			break;
		case R.id.my_send_msg:
			changeTab(TAB_PARTNER_SEND);
			break;
		}
	}

	public void changeTab(int tabIndex) {
		// With no listener, even the highlight is left unchanged.
		if (null != mListener) {
			// This switch filters the index; an unknown value such as 4 returns without changing
			// the selection or calling the host.
			switch (tabIndex) {
			case TAB_PARTNER_MSG:
				tvMsg.setSelected(true);
				break;
			case TAB_PARTNER_GET:
				tvGet.setSelected(true);
				break;
			case TAB_PARTNER_SEND:
				tvSend.setSelected(true);
				break;
			default:
				return;
			}
			// Setting all three flags from the index clears the previously selected tab, leaving
			// exactly one selected.
			tvMsg.setSelected(tabIndex == TAB_PARTNER_MSG);
			tvGet.setSelected(tabIndex == TAB_PARTNER_GET);
			tvSend.setSelected(tabIndex == TAB_PARTNER_SEND);
			// The host is told only after the highlight has been updated.
			mListener.onTabChanged(tabIndex);
		}
	}

	/**
	 * 顶部标题点击事件
	 * 
	 * 包含《相互聊天，请求我的，发送的请求》
	 */
	public interface OnTabChangeListener {
		/**
		 * 切换Tab 时的处理
		 * 
		 * @param index
		 *            Tab 的Index
		 */
		void onTabChanged(int index);
	}

}
