/*
 * Lists country code entries loaded from DBUtils and returns the tapped entry as the "data" extra
 * with RESULT_OK. Each row shows an English name, a Chinese name and the code. onCreate starts the
 * background load into mCountryCodes. onCreateView builds the titled screen and an adapter over
 * that same list, which refreshes when the task finishes. Back from the title bar simply finishes.
 */
package com.obdefen.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.db.DBUtils;
import com.obdefen.db.data.CountryCode;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

import java.util.ArrayList;

public class CountryCodesFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private RootViewManager mRootManager;
	private View mContentView;
	private ListView mListView;
	private ThisLvAdapter mAdapter;

	private DBUtils mDbUtils;
	private ArrayList<CountryCode> mCountryCodes;

	/**
	 * Takes no arguments; everything getCountryCodes returns is shown.
	 */
	public static CountryCodesFragment newInstance(){
		CountryCodesFragment fragment = new CountryCodesFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCountryCodes = new ArrayList<>();
		mDbUtils = DBUtils.getInstance(getActivity());
		// Loads off the main thread, and the result is merged into the list on the main thread in
		// onPostExecute.
		new AsyncTask<Void, Integer, ArrayList<CountryCode>>(){
			@Override
			protected ArrayList<CountryCode> doInBackground(Void... params) {
				return mDbUtils.getCountryCodes();
			}
			@Override
			protected void onPostExecute(ArrayList<CountryCode> result) {
				mCountryCodes.addAll(result);
				// Relies on onCreateView having created mAdapter before the task completes.
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
		mRootManager.setTitle(R.string.ppc_country_code_title);
		mRootManager.setContentView(R.layout.fragment_select_list);
		// Only the back action is registered, so onClick matches that single id.
		mRootManager.setBackClick(this);
		mContentView = mRootManager.getContentView();
		mListView = (ListView) mContentView.findViewById(R.id.lv_select_main);
		mAdapter = new ThisLvAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(this);
		return mRootManager.getRootView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ThisLvAdapter adapter = (ThisLvAdapter) parent.getAdapter();
		CountryCode countryCode = adapter.getItem(position);
		Intent intent = getIntent();
		// Uses the same "data" key as CostsFragment, so a caller reads either pick the same way.
		intent.putExtra("data", countryCode);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}


	private class ThisLvAdapter extends BaseAdapter{
		private Activity mActivity;
		private LayoutInflater mInflater;

		private ThisLvAdapter(Activity activity){
			this.mActivity = activity;
			this.mInflater = mActivity.getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// Uses its own three-field row layout rather than the single-name
				// item_select_value used by the other lists.
				convertView = mInflater.inflate(R.layout.item_select_country_code, parent, false);
				holder.tvNameEn = (TextView) convertView.findViewById(R.id.tv_item_select_cc_name_en);
				holder.tvNameZh = (TextView) convertView.findViewById(R.id.tv_item_select_cc_name_zh);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_select_cc_code);
				convertView.setTag(holder);
			}else{
				// A recycled row already carries its holder, with all three views already found.
				holder = (ViewHolder) convertView.getTag();
			}

			CountryCode countryCode = getItem(position);
			holder.tvNameEn.setText(countryCode.nameEn);
			holder.tvNameZh.setText(countryCode.nameZh);
			// Each bind rewrites all three fields, so a recycled row never shows stale values from
			// an earlier entry.
			holder.tvCode.setText(countryCode.code);

			return convertView;
		}

		@Override
		public CountryCode getItem(int position) {
			return mCountryCodes.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row id comes from the entry's id field.
			return getItem(position).id;
		}

		@Override
		public int getCount() {
			return mCountryCodes!=null?mCountryCodes.size():0;
		}

		class ViewHolder{
			TextView tvNameEn;
			TextView tvNameZh;
			TextView tvCode;
		}
	}
}
