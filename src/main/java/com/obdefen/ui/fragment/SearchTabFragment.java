/*
 * Draws two search tabs and reports taps to the hosting activity. onAttach keeps the activity as
 * the listener only when it is a SearchActivity that also implements OnTabChangeListener. A tab
 * tap calls changeTab, which restyles both labels and then notifies that listener.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.ui.main.other.SearchActivity;

public class SearchTabFragment extends Fragment implements
		View.OnClickListener{

	public static final int PAGE_SEARCH_ALL = 1;
	public static final int PAGE_SEARCH_ID = 2;

	
	public static final int TAB_SEARCH_ALL = 1;
	public static final int TAB_SEARCH_ID = 2;

	private View tabRoot;


	private OnTabChangeListener mListener;

	private TextView tvSearchAll, tvSearchId;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Without both checks, mListener stays null and changeTab does nothing at all, not even
		// the restyling.
		if (activity instanceof SearchActivity && activity instanceof OnTabChangeListener) {
			mListener = (OnTabChangeListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tabRoot = inflater.inflate(R.layout.fragment_tab_search, container, false);
		return tabRoot;
	}

	@Override
	public void onStart() {
		// The labels are looked up here, so changeTab needs onStart to have run before it touches
		// them.
		initView();
		super.onStart();
	}

	private void initView() {
		tvSearchAll = (TextView) tabRoot
				.findViewById(R.id.search_all_tv);
		tvSearchId = (TextView) tabRoot.findViewById(R.id.search_id_tv);
		
		tvSearchAll.setOnClickListener(this);
		tvSearchId.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_all_tv:
			changeTab(TAB_SEARCH_ALL);
			break;
		case R.id.search_id_tv:
			changeTab(TAB_SEARCH_ID);
			break;
		default:
			break;
		}
	}

	public void changeTab(int tabIndex) {
		if (mListener != null) {
			// An index other than the two tab constants skips the restyling but is still passed to
			// the listener.
			switch (tabIndex) {
			case TAB_SEARCH_ALL:
				// The chosen tab gets white text on its highlighted background, and the other tab
				// gets black text on the plain one.
				tvSearchAll.setBackgroundResource(R.drawable.onez);
				tvSearchId.setBackgroundResource(R.drawable.four);
				tvSearchAll.setTextColor(Color.WHITE);
				tvSearchId.setTextColor(Color.BLACK);
				break;
			case TAB_SEARCH_ID:
				tvSearchAll.setBackgroundResource(R.drawable.four);
				tvSearchId.setBackgroundResource(R.drawable.threez);
				tvSearchAll.setTextColor(Color.BLACK);
				tvSearchId.setTextColor(Color.WHITE);
				break;
		
			}
			mListener.onTabChanged(tabIndex);
		}
	}

	public interface OnTabChangeListener {
		public void onTabChanged(int tabIndex);
	}

}
