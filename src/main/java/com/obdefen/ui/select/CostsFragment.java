/*
 * Lists every cost loaded from DBUtils and returns the tapped one as the "data" extra with
 * RESULT_OK. onCreate starts a background load into the mCosts list. Meanwhile onCreateView builds
 * the titled screen and an adapter that reads that same list. The loaded rows appear once the task
 * notifies the adapter. The title bar's back button closes the screen without setting a result
 * here.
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
import com.obdefen.db.data.Cost;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

import java.util.ArrayList;

public class CostsFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private RootViewManager mRootManager;
	private View mContentView;
	private ListView mListView;
	private ThisLvAdapter mAdapter;

	private DBUtils mDbUtils;
	private ArrayList<Cost> mCosts;

	/**
	 * Takes no arguments, and the full cost list is always loaded.
	 */
	public static CostsFragment newInstance(){
		CostsFragment fragment = new CostsFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCosts = new ArrayList<>();
		mDbUtils = DBUtils.getInstance(getActivity());
		// The query runs off the main thread; onPostExecute then runs on the main thread, where
		// the list and adapter may be touched.
		new AsyncTask<Void, Integer, ArrayList<Cost>>(){
			@Override
			protected ArrayList<Cost> doInBackground(Void... params) {
				return mDbUtils.getCosts();
			}
			@Override
			protected void onPostExecute(ArrayList<Cost> result) {
				// Appends rather than replaces, so the list starts from the empty one created just
				// above. It needs mAdapter to have been set already by onCreateView.
				mCosts.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
		mRootManager.setTitle(R.string.ppc_cost_list_title);
		mRootManager.setContentView(R.layout.fragment_select_list);
		// Only back is wired and no right-hand action is added, so onClick handles just the back
		// id.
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
		Cost cost = adapter.getItem(position);
		Intent intent = getIntent();
		// The whole Cost goes back under "data", and the caller reads it from that key.
		intent.putExtra("data", cost);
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
				convertView = mInflater.inflate(R.layout.item_select_value, parent, false);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			Cost cost = getItem(position);
			holder.tvName.setText(cost.name);

			return convertView;
		}

		@Override
		public Cost getItem(int position) {
			return mCosts.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Returns the cost's id field, not the row position.
			return getItem(position).id;
		}

		@Override
		public int getCount() {
			// mCosts is created in onCreate, so the null branch only matters if the adapter is
			// asked for its count first.
			return mCosts!=null?mCosts.size():0;
		}

		class ViewHolder{
			TextView tvName;
		}
	}
}
