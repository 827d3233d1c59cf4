/*
 * Hosts a tab bar fragment and three content fragments that share one container: a contact list,
 * received requests and sent requests. onResume asks the tab bar to select mPageIndex. The tab bar
 * then calls onTabChanged, which creates a content fragment with a tag the first time it is
 * needed, hides the previous one and shows the chosen one in a single transaction. The selected
 * tab is saved in the instance state. After the activity is recreated, the tab is restored and the
 * fragments are found again by tag, so they are not added a second time.
 */
package com.obdefen.ui.main.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.prirovio.partner.R;
import com.obdefen.ui.BaseActivity;
import com.obdefen.ui.fragment.ContactListFragment;
import com.obdefen.ui.fragment.GetRequestFragment;
import com.obdefen.ui.fragment.SendRequestFragment;
import com.obdefen.util.PublicUtil;

public class PopPartnerActivity extends BaseActivity implements
		PopPartnerFragment.OnTabChangeListener {

	/**
	 * Holds one of PopPartnerFragment's TAB_ constants and starts at TAB_PARTNER_MSG.
	 */
	private int mPageIndex;

	private FragmentManager fm = getSupportFragmentManager();
	private PopPartnerFragment popPFragment;// 顶部Tab的Fragment
	private GetRequestFragment getRequestFragment;// 请求我的Fragment
	private SendRequestFragment sendRequestFragment;// 我请求同伴的Fragment

	private Fragment mShowFragment; // 要显示的Fragment
	private Fragment mCurrFragment; // 上一个Fragment,用于隐藏
	private ContactListFragment msgFragment;


	/**
	 * Starts this screen from any Context, with no extras.
	 */
	public static void show(Context context) {
		Intent intent = new Intent(context, PopPartnerActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_partner);
		// If the layout or a restored state does not already provide the tab bar, it is added
		// below.
		popPFragment = (PopPartnerFragment) fm.findFragmentById(R.id.lay_pop_partner_tab);
		mPageIndex = PopPartnerFragment.TAB_PARTNER_MSG;

		if (savedInstanceState != null) {
			// The fragment manager brings back fragments it had before recreation, so they are
			// picked up by their tags here and onTabChanged will not create duplicates.
			msgFragment = (ContactListFragment) fm.findFragmentByTag("pop_msg");
			getRequestFragment = (GetRequestFragment) fm.findFragmentByTag("pop_get");
			sendRequestFragment = (SendRequestFragment) fm.findFragmentByTag("pop_send");
			// Only the three known tab values are accepted; a missing key reads as 0 and leaves
			// the default contact tab.
			int is = savedInstanceState.getInt("page_index");
			switch (is) {
			case PopPartnerFragment.TAB_PARTNER_MSG:
			case PopPartnerFragment.TAB_PARTNER_GET:
			case PopPartnerFragment.TAB_PARTNER_SEND:
				mPageIndex = is;
				break;
			}
		}
		if (popPFragment == null) {
			popPFragment = new PopPartnerFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.lay_pop_partner_tab, popPFragment);
			ft.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tab selection happens on every resume, through the tab bar, which calls onTabChanged
		// back only when it has a listener.
		popPFragment.changeTab(mPageIndex);
		// 判断网络状态
		if (!PublicUtil.isConn(this)) {
			PublicUtil.showToast(this,
					this.getString(R.string.ppc_conection_wrong));
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the tab index so that onCreate can restore it after the activity is recreated.
		outState.putInt("page_index", mPageIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTabChanged(int index) {
		// The add, hide and show all go into one transaction. For example, the first switch from
		// the contact tab to GET adds the fragment tagged "pop_get", hides msgFragment and shows
		// the new fragment.
		FragmentTransaction ft = fm.beginTransaction();
		switch (index) {
		case PopPartnerFragment.TAB_PARTNER_MSG:
			if (null == msgFragment) {// 相互聊天Fragment
				msgFragment = new ContactListFragment();
				ft.add(R.id.lay_pop_partner_msg_list, msgFragment, "pop_msg");
			}
			mShowFragment = msgFragment;
			mPageIndex = PopPartnerFragment.TAB_PARTNER_MSG;

			break;
		case PopPartnerFragment.TAB_PARTNER_GET:
			if (null == getRequestFragment) {// 请求我的Fragment
				getRequestFragment = new GetRequestFragment();
				ft.add(R.id.lay_pop_partner_msg_list, getRequestFragment,"pop_get");
			}
			mShowFragment = getRequestFragment;
			mPageIndex = PopPartnerFragment.TAB_PARTNER_GET;
			break;
		case PopPartnerFragment.TAB_PARTNER_SEND:
			if (null == sendRequestFragment) {// 我请求的Fragment
				sendRequestFragment = new SendRequestFragment();
				ft.add(R.id.lay_pop_partner_msg_list, sendRequestFragment,"pop_send");
			}
			mShowFragment = sendRequestFragment;
			mPageIndex = PopPartnerFragment.TAB_PARTNER_SEND;
			break;
		}

		// The fragment shown before this switch is hidden, so only one content fragment is visible
		// in the shared container.
		if (null != mCurrFragment) {
			ft.hide(mCurrFragment);
		}
		if (null != mShowFragment) {
			ft.show(mShowFragment);
			setCurrFragment(mShowFragment);
			// Remembers the fragment now shown so the next switch can hide it.
			mCurrFragment = mShowFragment;
		}
		ft.commit();
	}
}
