/*
 * Shows the provinces of one country, which arrives through the fragment arguments, as a list
 * loaded from the database on a background task. Tapping a row records that province and asks the
 * hosting SelectActivity to show its cities. The title bar's right button returns the country and
 * the last tapped province as the activity result. The loader and the adapter share the mProvinces
 * list: onCreate creates it empty and starts the load, onCreateView builds the adapter over it,
 * and the task's completion appends rows and refreshes the adapter.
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
import com.obdefen.db.data.Country;
import com.obdefen.db.data.Province;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

import java.util.ArrayList;

public class ProvincesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Puts the country in the argument bundle under "country", the key onCreate reads it back
	 * from; arguments survive fragment re-creation.
	 */
	public static ProvincesFragment newInstance(Country country) {
		ProvincesFragment fragment = new ProvincesFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("country", country);
		fragment.setArguments(bundle);
		return fragment;
	}

	private RootViewManager mRootManager;
	private View mContentView;

	private ListView mListView;
	private DBUtils mDbUtils;
	private ArrayList<Province> mProvinces;
	private ThisLvAdapter mAdapter;
	private Country mCountry;
	/**
	 * Set only when attached to a SelectActivity; under any other host it stays null, and a row
	 * tap then only records the selection.
	 */
	private SelectActivity mActivity;
	/**
	 * Null until a row is tapped, so the complete button can return a null province.
	 */
	private Province mSelectProvince;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SelectActivity) {
			this.mActivity = (SelectActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mDbUtils = DBUtils.getInstance(getActivity());
		mCountry = getArguments().getParcelable("country");
		// Without a country there is nothing to load, so the fragment closes instead of starting
		// the query.
		if (mCountry == null) {
			finish();
		} else {
			// Created before the task starts so that onPostExecute always has a list to append to;
			// the adapter reads this same list.
			mProvinces = new ArrayList<Province>();
			new AsyncTask<Country, Integer, ArrayList<Province>>() {
				@Override
				protected ArrayList<Province> doInBackground(Country... params) {
					return mDbUtils.getProvinces(params[0]);
				}

				@Override
				protected void onPostExecute(ArrayList<Province> result) {
					// A null or empty query result leaves the list empty but still refreshes the
					// adapter, which then shows no rows.
					if (result != null && result.size() > 0) {
						mProvinces.addAll(result);
					}
					mAdapter.notifyDataSetChanged();
				}
			}.execute(mCountry);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);

		mRootManager.setTitle(R.string.ppc_province_list_title);
		mRootManager.setContentView(R.layout.fragment_select_list);

		mRootManager.setBackClick(this);
		// Both the back and the right title-bar clicks go to onClick, which tells them apart by
		// view id.
		mRootManager.setRightClick(getString(R.string.ppc_comm_complete), this);

		mContentView = mRootManager.getContentView();

		mListView = (ListView) mContentView.findViewById(R.id.lv_select_main);

		mAdapter = new ThisLvAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(this);

		return this.mRootManager.getRootView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;
		case R.id.lay_title_bar_right:
			// Reuses the incoming intent as the result, so any extras the caller sent come back
			// along with "country" and "province".
			Intent intent = getIntent();
			intent.putExtra("country", mCountry);
			intent.putExtra("province", mSelectProvince);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ThisLvAdapter adapter = (ThisLvAdapter) parent.getAdapter();
		mSelectProvince = adapter.getItem(position);
		if (mActivity != null) {
			// Navigation to the city list happens on every tap; the province also stays in
			// mSelectProvince for the complete button.
			mActivity.showCitys(mCountry, mSelectProvince);
		}
	}

	/**
	 * Adapter over the outer mProvinces list: it counts a null list as empty, uses each province's
	 * id as the row id, and recycles row views through a ViewHolder tag so findViewById runs once
	 * per inflated row.
	 */
	private class ThisLvAdapter extends BaseAdapter {

		private Activity mActivity;
		private LayoutInflater mInflater;

		private ThisLvAdapter(Activity activity) {
			this.mActivity = activity;
			this.mInflater = this.mActivity.getLayoutInflater();
		}

		@Override
		public Province getItem(int position) {
			return mProvinces.get(position);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mProvinces != null) {
				count = mProvinces.size();
			}
			return count;
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.item_select_value, parent, false);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(getItem(position).name);
			return convertView;
		}

		class ViewHolder {
			TextView tvName;
		}
	}
}
