/*
 * Builds a partner-search form whose rows open picker screens and whose button opens a result list
 * filtered by the picked values. Initial speak, learn and sex choices arrive through the nested
 * "args" bundle read in onCreate. Each row tap starts a picker with its own request code (1 speak,
 * 2 learn, 3 sex, 4 country, 5 mother tongue), and onActivityResult stores the returned parcelable
 * in the matching field and shows its name. The search button turns whichever fields are non-null
 * into string extras for SearchListActivity, so an unset field leaves its filter out.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.data.SearchData;
import com.obdefen.db.data.Cost;
import com.obdefen.db.data.Country;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Sex;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.main.other.SearchListActivity;
import com.obdefen.ui.select.SelectActivity;

public class SearchAllFragment extends BaseFragment implements
		View.OnClickListener{
	/**
	 * The only page type handled; onCreate maps any other type to it as well.
	 */
	public static final int PAGE_TYPE_PARTNER = 1;

	private View mContentView;

	private int mPageType;

	private RootViewManager mRootViewManager;
	private ApiClient mApiClient;
	private RelativeLayout mSearchSpeak,mSearchLearn,mSearchSex,mSearchCountry,mMontherLanguage;
	private TextView tvTheach,tvMoney,tvSpeak,tvLearn,tvSex,tvCountry,tvMonther;
	private Button searchBtn;
	private SearchData mSearchData;
	private Language speakLan, learnLan, teachLan, montherLan;
	private Sex msex;
	private Cost cost;
	private Country country;
	/**
	 * Sent as the "page" extra; it starts at zero, so a first search asks for page "0".
	 */
	private int page=0;
	
	public SearchAllFragment() {

	}

	/**
	 * 
	 * @return SearchAllFragment instance
	 */
	public static SearchAllFragment newInstance(int type,Bundle args) {
		// Nests the caller's bundle under "args" beside the type; for the partner type, onCreate
		// reads speak, learn and sex from that inner bundle without a null check, so callers must
		// pass a non-null bundle.
		SearchAllFragment fragment = new SearchAllFragment();
		Bundle b = new Bundle();
		b.putInt("page_type", type);		
		b.putBundle("args", args);
		// put params
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApiClient = ApiClient.getInstance(getActivity());
		// A missing "page_type" reads as 0, which takes the default branch: the page type is still
		// partner, but the preset choices are not read.
		int type = getArguments().getInt("page_type");
		switch (type) {
		case PAGE_TYPE_PARTNER:
			mPageType = PAGE_TYPE_PARTNER;
			speakLan = getArguments().getBundle("args").getParcelable("speak");
			learnLan = getArguments().getBundle("args").getParcelable("learn");
			msex = getArguments().getBundle("args").getParcelable("sex");
			break;
		default:
			mPageType = PAGE_TYPE_PARTNER;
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
				.setContentView(R.layout.fragment_search_all);
		return mRootViewManager.getRootView();
	}

	@Override
	public void onStart() {
		// initView runs before super.onStart on every start, so the views are looked up again and
		// the speak, learn and sex labels are refilled from the fields, keeping picks made in
		// onActivityResult when the fragment comes back.
		initView();
		initData();
		super.onStart();
	}

	private void initData() {
	}

	private void initView() {
		mSearchData=new SearchData();
		mSearchSpeak=(RelativeLayout)getView().findViewById(R.id.search_speak_layout);
		mSearchLearn=(RelativeLayout)getView().findViewById(R.id.search_learn_layout);
		mMontherLanguage=(RelativeLayout)getView().findViewById(R.id.search_mother_layout);
		tvTheach=(TextView)getView().findViewById(R.id.search_speak_text);
		tvMoney=(TextView)getView().findViewById(R.id.search_learn_text);
		tvSpeak=(TextView)getView().findViewById(R.id.search_speak_language_text);
		tvLearn=(TextView)getView().findViewById(R.id.search_learn_language_text);
		tvMonther=(TextView)getView().findViewById(R.id.search_mother_text);
		mSearchSex=(RelativeLayout)getView().findViewById(R.id.search_sex_layout);
		mSearchCountry=(RelativeLayout)getView().findViewById(R.id.search_country_layout);
		tvSex=(TextView)getView().findViewById(R.id.search_choose_sex_text);
		tvCountry=(TextView)getView().findViewById(R.id.search_country_address_text);
		searchBtn=(Button)getView().findViewById(R.id.tv_search_info_relation);
		mSearchSpeak.setOnClickListener(this);
		mSearchLearn.setOnClickListener(this);
		mMontherLanguage.setOnClickListener(this);
		mSearchSex.setOnClickListener(this);
		mSearchCountry.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		// Only the three presets passed in at creation are shown here; the country and mother
		// tongue labels are set only from picker results.
		switch(mPageType){
		case PAGE_TYPE_PARTNER:
			if (speakLan != null) {
				tvSpeak.setText(speakLan.name);
			}
			if (learnLan != null) {
				tvLearn.setText(learnLan.name);
			}
			if (msex != null) {
				tvSex.setText(msex.name);
			}
			break;
		default:	
			break;	
		}
		
	}
	@Override
	public void onClick(View v) {
		// Each picker's request code here must match the branch in onActivityResult that reads its
		// result, or the pick lands in the wrong field.
		switch(v.getId()){
		case R.id.search_speak_layout:
			SelectActivity.showLangsForResult(getActivity(), 1, true);
			break;
		case R.id.search_learn_layout:
			switch (mPageType) {
			case PAGE_TYPE_PARTNER:
				SelectActivity.showLangsForResult(getActivity(), 2, true);
				break;
			}
			break;
		case R.id.search_mother_layout:
			SelectActivity.showLangsForResult(getActivity(), 5, true);
			break;
		case R.id.search_sex_layout:
				SelectActivity.showSexesForResult(getActivity(), 3, true);
			break;
		case R.id.search_country_layout:
			SelectActivity.showCountrysForResult(getActivity(), 4);
			break;
		case R.id.tv_search_info_relation:
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Every filter is optional and a null field adds no extra. Ids are sent as strings,
			// except the cost filter, which sends its name, and "other", which is an int.
			Intent intent =new Intent(getActivity(), SearchListActivity.class);
			switch (mPageType){
				case PAGE_TYPE_PARTNER:
					if (speakLan != null) {
						intent.putExtra("speak", String.valueOf(speakLan.id));
					}
					if (learnLan != null) {
						intent.putExtra("learn", String.valueOf(learnLan.id));
					}
					if (cost != null) {
						intent.putExtra("pay", String.valueOf(cost.name));
					}
					if (msex != null) {
						intent.putExtra("sex", String.valueOf(msex.id));
					}
					if (country != null) {
						intent.putExtra("from", String.valueOf(country.id));
					}
					if (montherLan != null) {
						intent.putExtra("mothertongue", String.valueOf(montherLan.id));
					}
					intent.putExtra("page", String.valueOf(page));
					intent.putExtra("other", 1);
					// Request code 1 is also the speak-language picker's code, so an OK result
					// from the list screen goes through the speak branch of onActivityResult.
					startActivityForResult(intent,1);
					break;
					default:
						break;
				}
			break;
		default:
			break;
		}
	}
	
   @Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Each picker returns its choice as the "data" parcelable. Only RESULT_OK results are
    	// applied, so a cancelled picker keeps the earlier value and label.
    	if (requestCode == 1
    			&& resultCode == Activity.RESULT_OK) {
    		speakLan=data.getParcelableExtra("data");
    		// 17556 stands for "any language"
    		if(speakLan.id==17556){
    			speakLan=null;
    			tvSpeak.setText(R.string.ppc_every_language);
    		}else{
    			tvSpeak.setText(speakLan.name);
    		}
    	}
    	switch(mPageType){
    	case PAGE_TYPE_PARTNER:
    		// The learn result is applied only for the partner page type, which is the only type
    		// onCreate ever sets.
    		if (requestCode == 2
    			&& resultCode == Activity.RESULT_OK) {
    		learnLan=data.getParcelableExtra("data");
    		tvLearn.setText(learnLan.name);
    		}
    		break;
    	}
    	if (requestCode == 3 
    			&& resultCode == Activity.RESULT_OK) {
    		msex=data.getParcelableExtra("data");
    		tvSex.setText(msex.name);
    }
    	if (requestCode == 4 
    			&& resultCode == Activity.RESULT_OK) {
    		country=data.getParcelableExtra("data");
    		tvCountry.setText(country.name);
    }
    	if (requestCode == 5
    			&& resultCode == Activity.RESULT_OK) {
    		montherLan=data.getParcelableExtra("data");
    		tvMonther.setText(montherLan.name);
    }
    	super.onActivityResult(requestCode, resultCode, data);
	}

}
