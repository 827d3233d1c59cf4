/*
 * Collects partner-search filters: free text typed into a MaterialSearchBar, plus language, sex,
 * age and country choices made in separate picker activities. Each filter row starts a picker with
 * its own request code. onActivityResult matches that code, stores the returned object or string
 * in a field and updates the row's label. The search button saves new query text to the LitePal
 * history table and packs every filter that is set into extras for SearchListActivity, then closes
 * this screen. History rows read at creation feed the search bar's recent suggestions.
 */
package com.obdefen.ui.Search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.prirovio.partner.R;
import com.obdefen.Bean.SerchPartnerHistory;
import com.obdefen.api.ApiClient;
import com.obdefen.data.SearchData;
import com.obdefen.db.data.City;
import com.obdefen.db.data.Cost;
import com.obdefen.db.data.Country;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Province;
import com.obdefen.db.data.Sex;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.Search.adapter.CustomSuggestionsAdapter;
import com.obdefen.ui.Search.bean.Product;
import com.obdefen.ui.main.other.SearchListActivity;
import com.obdefen.ui.select.SelectActivity;
import com.obdefen.ui.select.SelectAgeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SearchPartnerActivity extends AppCompatActivity implements View.OnClickListener {
	private SearchData mSearchData;

	private MaterialSearchBar searchBar;
	private List<Product> suggestions = new ArrayList<>();
	private List<String> lastSearches;
	private CustomSuggestionsAdapter customSuggestionsAdapter;

	private View mContentView;
	private RelativeLayout mSearchSpeak;
	private RelativeLayout mSearchLearn;
	private RelativeLayout mMontherLanguage;
	private RelativeLayout mAge;
	private RelativeLayout mFrom;
	private RelativeLayout mSearchSex;
	private RelativeLayout mSearchCountry;
	private TextView tvTheach;// 说的词条
	private TextView tvSpeak;// 说的语言
	private TextView tvMonther;// 母语
	private TextView tvLearn;// 想学
	private TextView tvMoney;// 费用
	private TextView tvAge;// 年龄
	private TextView tvFrom;// 来自
	private TextView tvSex;// 性别
	private TextView tvCountry;// 居住所在国家
	private Button searchBtn;// 搜索

	private Button mSearchBtn;
	private RootViewManager mRootViewManager;
	private int mPageType;
	private Toolbar mToolbar;

	private Language speakLan, learnLan, montherLan, teachLan;// 说的语言、想学、母语、教的语言
	private Cost cost;// 费用
	private Sex msex;
	private Country mLiveCountry, mFromCountry;
	private Province mLiveProvince;
	private City mLiveCity;
	private String mLiving, from;// 来自
	private String min, max;// 年龄
	/**
	 * Never changed here, so the list screen always receives page "0".
	 */
	private int page = 0;
	private String SearchStr;// 搜索字段

	private ApiClient mApiClient;
	private List<SerchPartnerHistory> mDestList;
	private Country country;
	/**
	 * Request codes for the two country pickers; onActivityResult tells their results apart by
	 * these values.
	 */
	private static final int REQ_FROM = 31;
	private static final int REQ_LIVE = 32;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_partner);

		searchBar = (MaterialSearchBar) findViewById(R.id.searchBar);
		mSearchBtn = (Button) findViewById(R.id.tv_search_info_relation);
		mSearchBtn.setOnClickListener(this);

		//设置上次搜索的文字
		lastSearches = new ArrayList<>();
		// The history list is reversed so its last rows come first, and at most five names are
		// taken from it as suggestions.
		mDestList = DataSupport.findAll(SerchPartnerHistory.class);
		Collections.reverse(mDestList);
		int Last_Currency_List_SIZE = 5;

		int SIZE;
		// SIZE is the smaller of the history count and five; for example, 8 rows give SIZE 5 (rows
		// 8 down to 4), and 3 rows give SIZE 3.
		if (mDestList.size() < Last_Currency_List_SIZE) {
			SIZE = mDestList.size();
		} else {
			SIZE = Last_Currency_List_SIZE;
		}
		for (int i = 0; i < SIZE; i++) {
			lastSearches.add(mDestList.get(i).getName());
		}
		searchBar.setLastSuggestions(lastSearches);
		initView();
		mToolbar = (Toolbar) findViewById(R.id.partner_searrch_toolbar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		//显示
		getSupportActionBar().setHomeButtonEnabled(true);
		// 添加返回键，并设置监听事件
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Binds the filter rows and their labels, and routes all their clicks to onClick. The filter
	 * fields are still null when onCreate calls this, so the label restore at the end only has an
	 * effect when initView runs after picks have been made.
	 */
	public void initView() {
		mToolbar = (Toolbar) findViewById(R.id.partner_searrch_toolbar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		//显示
		getSupportActionBar().setHomeButtonEnabled(true);
		// 添加返回键，并设置监听事件
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mSearchData = new SearchData();
		mSearchSpeak = (RelativeLayout) findViewById(R.id.search_speak_layout);
		mSearchLearn = (RelativeLayout) findViewById(R.id.search_learn_layout);
		mMontherLanguage = (RelativeLayout) findViewById(R.id.search_mother_layout);
		mFrom = (RelativeLayout) findViewById(R.id.search_from_layout);
		mAge = (RelativeLayout) findViewById(R.id.search_age_layout);
		tvTheach = (TextView) findViewById(R.id.search_speak_text);
		tvMoney = (TextView) findViewById(R.id.search_learn_text);
		tvSpeak = (TextView) findViewById(R.id.search_speak_language_text);
		tvLearn = (TextView) findViewById(R.id.search_learn_language_text);
		tvMonther = (TextView) findViewById(R.id.search_mother_language_text);
		tvAge = (TextView) findViewById(R.id.search_partner_age_text);
		tvFrom = (TextView) findViewById(R.id.search_from_address_text);

		mSearchSex = (RelativeLayout) findViewById(R.id.search_sex_layout);
		mSearchCountry = (RelativeLayout) findViewById(R.id.search_country_layout);
		tvSex = (TextView) findViewById(R.id.search_choose_sex_text);
		tvCountry = (TextView) findViewById(R.id.search_country_address_text);
		searchBtn = (Button) findViewById(R.id.tv_search_info_relation);

		mSearchSpeak.setOnClickListener(this);
		mSearchLearn.setOnClickListener(this);
		mMontherLanguage.setOnClickListener(this);
		mAge.setOnClickListener(this);
		mFrom.setOnClickListener(this);
		mSearchSex.setOnClickListener(this);
		mSearchCountry.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		if (speakLan != null) {
			tvSpeak.setText(speakLan.name);
		}
		if (learnLan != null) {
			tvLearn.setText(learnLan.name);
		}
		if (msex != null) {
			tvSex.setText(msex.name);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_mother_layout:// 母语
				// Language and sex pickers use request codes 5, 1, 2 and 3, and each code must
				// match its branch in onActivityResult.
				SelectActivity.showLangsForResult(this, 5, true);
				break;
			case R.id.search_speak_layout:// 想说的语言
				SelectActivity.showLangsForResult(this, 1, true);
				break;

			case R.id.search_learn_layout:// 想学的语言
				SelectActivity.showLangsForResult(this, 2, true);
				break;

			case R.id.search_sex_layout:// 选择性别
				SelectActivity.showSexesForResult(this, 3, true);
				break;
			case R.id.search_age_layout:// 年龄

				// The age picker returns "min" and "max" strings under request code 88.
				startActivityForResult(new Intent(this, SelectAgeActivity.class), 88);
				break;

			case R.id.search_from_layout: // 来自
				SelectActivity.showCountrysForResult(this, REQ_FROM);
				break;

			case R.id.search_country_layout:// 居住所在国家
				SelectActivity.showCountrysAndCitysForResult(this, REQ_LIVE);
				break;
			case R.id.tv_search_info_relation:// 搜索
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The query is checked against the up-to-five suggestion names only, not the whole
				// history table. A query older than the last five can therefore be saved again.
				SearchStr = searchBar.getText().toString();
				boolean f = true;
				for (int i = 0; i < lastSearches.size(); i++) {
					if (lastSearches.get(i).equals(SearchStr)) {
						f = false;
						break;
					}
				}
				// An empty query is never written to history, even when it isn't among the
				// suggestions.
				if (TextUtils.isEmpty(SearchStr)) {
					f = false;
				}
				if (f) {
					SerchPartnerHistory history = new SerchPartnerHistory();
					history.setName(SearchStr);
					history.save();//保存搜索历史
				}
				// Only filters that hold a value are added as extras, so an unset filter is absent
				// rather than empty. The exception is "living" and "from", which can be present as
				// empty strings.
				Intent intent = new Intent(SearchPartnerActivity.this, SearchListActivity.class);
				if (!TextUtils.isEmpty(SearchStr)) {
					intent.putExtra("snname", SearchStr);
				}
				if (speakLan != null) {
					intent.putExtra("speak", String.valueOf((speakLan.id)));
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
				// mLiving has the form country-province-city ids, with 0 for any level that wasn't
				// picked.
				if (mLiving != null) {
					intent.putExtra("living", mLiving);
				}
				if (from != null) {
					intent.putExtra("from", from);
				}
				if (montherLan != null) {
					intent.putExtra("mothertongue", String.valueOf(montherLan.id));
				}
				if (!TextUtils.isEmpty(min)) {
					intent.putExtra("min", min);
				}
				if (!TextUtils.isEmpty(max)) {
					intent.putExtra("max", max);
				}
				intent.putExtra("page", String.valueOf(page));
				// "page" is passed as a string, while "other" is passed as the int 1.
				intent.putExtra("other", 1);
				startActivity(intent);
				// finish() removes this screen, so it is not kept underneath the results list.
				finish();
				break;

		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// android.R.id.home is the toolbar's up arrow, which was enabled in onCreate; it acts like
		// the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every branch below requires RESULT_OK, so a cancelled picker leaves the previous value
		// and label unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {// 说的语言

			speakLan = data.getParcelableExtra("data");
			// A returned id of 17556 clears speakLan, so no "speak" extra is sent, and the label
			// shows the ppc_every_language string instead of a language name.
			if (speakLan.id == 17556) {
				speakLan = null;
				tvSpeak.setText(R.string.ppc_every_language);
			} else {
				tvSpeak.setText(speakLan.name);
			}
		}

		if (requestCode == 2 && resultCode == RESULT_OK) {// 想学

			learnLan = data.getParcelableExtra("data");
			tvLearn.setText(learnLan.name);

		}
		if (requestCode == 3 && resultCode == RESULT_OK) {// 选择性别
			msex = data.getParcelableExtra("data");
			tvSex.setText(msex.name);
		}
		if (requestCode == 99 && resultCode == RESULT_OK) {// 性别

			msex = data.getParcelableExtra("data");
			tvSex.setText(msex.name);

		}
		// The picker may return a country alone, a country and province, or all three levels.
		if (requestCode == REQ_LIVE && resultCode == RESULT_OK) {// 居住所在国家

			mLiveCountry = data.getParcelableExtra("country");
			mLiveProvince = data.getParcelableExtra("province");
			mLiveCity = data.getParcelableExtra("city");
			String content = "";
			mLiving = "";
			// For example, country id 3 and province id 12 with no city give mLiving "3-12-0" and
			// a label of both names. Country 3 alone gives "3-0-0". With no country, mLiving stays
			// "" and the label is cleared.
			if (mLiveCountry != null) {
				content = mLiveCountry.name;
				mLiving = mLiveCountry.id + "";
				if (mLiveProvince != null) {
					content += " " + mLiveProvince.name;
					mLiving += "-" + mLiveProvince.id;
					if (mLiveCity != null) {
						content += " " + mLiveCity.name;
						mLiving += "-" + mLiveCity.id;
					} else {
						mLiving += "-0";
					}
				} else {
					mLiving += "-0-0";
				}
			}
			tvCountry.setText(content);
		}
		if (requestCode == REQ_FROM && resultCode == RESULT_OK) {// 来自

			// This picker returns only a country, so province and city are always sent as 0. For
			// example, id 7 gives "7-0-0", and no country leaves from as "".
			mFromCountry = data.getParcelableExtra("data");
			String content = "";
			from = "";
			if (mFromCountry != null) {
				content = mFromCountry.name;
				from = mFromCountry.id + "-" + 0 + "-" + 0;
			}
			tvFrom.setText(content);

		}
		if (requestCode == 5 && resultCode == RESULT_OK) {// 母语

			montherLan = data.getParcelableExtra("data");
			tvMonther.setText(montherLan.name);
		}
		// The label shows "min-max" when both are set (18 and 30 give "18-30"), min alone when max
		// is empty, and otherwise max, which may itself be empty.
		if (requestCode == 88 && resultCode == RESULT_OK) {// 年龄
			Log.i("max", data.getStringExtra("max"));
			Log.i("min", data.getStringExtra("min"));
			max = data.getStringExtra("max");
			min = data.getStringExtra("min");
			if (!TextUtils.isEmpty(min)) {
				if (!TextUtils.isEmpty(max)) {
					tvAge.setText(min + "-" + max);
				} else {
					tvAge.setText(min);
				}
			} else {
				tvAge.setText(max);
			}
		}
		// super is called after all branches, so the framework still sees every result after this
		// activity has handled its own codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
