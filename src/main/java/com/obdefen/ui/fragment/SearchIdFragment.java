/*
 * Shows a field for a user identifier and, when the search button is pressed, opens
 * SearchIdActivity with the typed text under the "snname" extra. onCreate stores the page type
 * from newInstance, mapping unknown values to PAGE_SEARCH_ALL, and onStart wires the view. The
 * search-bar and API callbacks have empty bodies, so they have no effect.
 */
package com.obdefen.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.prirovio.partner.R;
import com.obdefen.api.ApiError;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.main.other.SearchIdActivity;
import com.obdefen.util.PublicUtil;

import java.util.List;

public class SearchIdFragment extends BaseFragment implements View.OnClickListener,MaterialSearchBar.OnSearchActionListener{
	public static final int PAGE_SEARCH_ALL = 1;
	public static final int PAGE_SEARCH_ID = 2;
	
	private View mContentView;

	private int mPageType;
	
	private RootViewManager mRootViewManager;
	private EditText mEditText;
	private MaterialSearchBar searchBar;
	private Button mSearchBtn;
	private List<String> lastSearches;
	
	public SearchIdFragment() {

	}

	/**
	 * 
	 * @return SearchIdFragment instance
	 */
	public static SearchIdFragment newInstance(int type) {
		SearchIdFragment fragment = new SearchIdFragment();
		Bundle b = new Bundle();
		b.putInt("page_type", type);
		// put params
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "page_type" reads as 0 and takes the default branch.
		int type = getArguments().getInt("page_type");
		switch (type) {
		case PAGE_SEARCH_ALL:
			mPageType = PAGE_SEARCH_ALL;
			break;
		case PAGE_SEARCH_ID:
			mPageType = PAGE_SEARCH_ID;
			break;
		default:
			mPageType = PAGE_SEARCH_ALL;
			break;
		}
	}

	/**
	 * initial layout
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootViewManager = RootViewManager.getRootViewManager(getActivity(),
				inflater, container);
		mContentView = mRootViewManager
				.setContentView(R.layout.fragment_search_id);
		return mRootViewManager.getRootView();
	}

	@Override
	public void onStart() {
		// Runs on every start, so the views are found and the click listener attached again each
		// time the fragment starts.
		initView();
		initData();
		super.onStart();
	}

	private void initData() {
		
	}

	private void initView() {
		mEditText=(EditText)getView().findViewById(R.id.search_user_id);
		mSearchBtn=(Button)getView().findViewById(R.id.search_user_btn);
		mSearchBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_user_btn:
			String snname=mEditText.getText().toString();
	        // Empty input stops here with a toast. Text made only of spaces is not empty to
	        // TextUtils.isEmpty, so it is passed on.
	        if(TextUtils.isEmpty(snname)||snname==null){
	        	PublicUtil.showToast(getActivity(), getActivity().getString(R.string.ppc_search_condition_not_null));
	        	return;
	        }else{
				// The typed text is passed on unchanged, and the started activity is not asked for
				// a result.
				Intent intent=new Intent();
				intent.putExtra("snname", snname);
				intent.setClass(getActivity(), SearchIdActivity.class);
				startActivity(intent);
	        }
			break;
		default:	
			break;	
		}
		
	}

	/**
	 * Empty bodies: API errors and exceptions reported to this fragment are ignored.
	 */
	@Override
	public void onException(String api, Exception e) {
		
	}

	@Override
	public void onApiError(String api, ApiError error) {
		
	}

	@Override
	public void onSearchStateChanged(boolean enabled) {
		
	}

	@Override
	public void onSearchConfirmed(CharSequence text) {
		
	}

	@Override
	public void onButtonClicked(int buttonCode) {
		
	}

}
