/*
 * Lists sex options loaded from the database and returns the tapped one to the hosting activity as
 * its result. The "is_query" argument goes straight to the database query, so the caller decides
 * which set is loaded. onCreate creates the shared mSexes list and starts the background load, and
 * onCreateView builds the adapter over that list. onPostExecute appends the rows and refreshes the
 * adapter. A tap puts the chosen item in the result under "data" and finishes.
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
import com.obdefen.db.data.Sex;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

import java.util.ArrayList;

public class SexesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Stores the flag in the arguments under "is_query", where onCreate reads it.
	 */
	public static SexesFragment newInstance(boolean isQuery) {
		SexesFragment fragment = new SexesFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_query", isQuery);
		fragment.setArguments(bundle);
		return fragment;
	}

	private RootViewManager mRootManager;
	private View mContentView;

	private ListView mListView;
	private DBUtils mDbUtils;
	private ArrayList<Sex> mSexes;
	private ThisLvAdapter mAdapter;

	private boolean isQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the load starts, so the task and the adapter work on one list instance.
		mSexes = new ArrayList<Sex>();
		mDbUtils = DBUtils.getInstance(getActivity());
		isQuery = getArguments().getBoolean("is_query", false);
		new AsyncTask<Boolean, Integer, ArrayList<Sex>>() {
			@Override
			protected ArrayList<Sex> doInBackground(Boolean... params) {
				// Runs off the main thread; params[0] is the isQuery flag passed to execute.
				return mDbUtils.getSexes(params[0]);
			}

			@Override
			protected void onPostExecute(ArrayList<Sex> result) {
				// Appended on the main thread, then the adapter is told to read the new count.
				mSexes.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
		}.execute(isQuery);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);

		mRootManager.setTitle(R.string.ppc_sex_list_title);
		mRootManager.setContentView(R.layout.fragment_select_list);

		// Only a back handler is set and there is no right button, so a choice is made only by
		// tapping a row.
		mRootManager.setBackClick(this);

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
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ThisLvAdapter adapter = (ThisLvAdapter) parent.getAdapter();
		Sex sex = adapter.getItem(position);
		// Reuses the launch intent as the result, so the caller's extras come back along with
		// "data".
		Intent intent = getIntent();
		intent.putExtra("data", sex);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Adapter over the outer mSexes list: it counts a null list as empty, uses each item's id as
	 * the row id, and recycles row views through a ViewHolder tag.
	 */
	private class ThisLvAdapter extends BaseAdapter {

		private Activity mActivity;
		private LayoutInflater mInflater;

		private ThisLvAdapter(Activity activity) {
			this.mActivity = activity;
			this.mInflater = this.mActivity.getLayoutInflater();
		}

		@Override
		public Sex getItem(int position) {
			return mSexes.get(position);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mSexes != null) {
				count = mSexes.size();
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
