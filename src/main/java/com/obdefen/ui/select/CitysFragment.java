/*
 * Shows the cities of a province chosen earlier and hands the picked city back as a result,
 * together with that country and province. newInstance packs the country and province into the
 * fragment arguments. onCreate reads them back and, when both are present, loads the province's
 * cities from DBUtils on a background task. onCreateView builds the titled screen and an adapter
 * that reads the shared mCitys list. A row tap or the title bar's complete button puts country,
 * province and city into the intent and finishes, while back pops SelectActivity's stack when that
 * is the host.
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
import com.obdefen.db.data.City;
import com.obdefen.db.data.Country;
import com.obdefen.db.data.Province;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

import java.util.ArrayList;

public class CitysFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Set only when the host is a SelectActivity; otherwise it stays null, and the back button
	 * falls through to finish().
	 */
	private SelectActivity mActivity;
	private RootViewManager mRootManager;
	private View mContentView;
	private ListView mListView;
	private ThisLvAdapter mAdapter;

	private DBUtils mDbUtils;
	private ArrayList<City> mCitys;
	private Country mCountry;
	private Province mProvince;
	/**
	 * Last tapped city; it stays null until a row is clicked, so the complete button can return a
	 * null city.
	 */
	private City mSelectCity;

	/**
	 * Both values go in as Parcelables under the keys "country" and "province", which onCreate
	 * reads back.
	 */
	public static CitysFragment newInstance(Country country,Province province){
		CitysFragment fragment = new CitysFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("country", country);
		bundle.putParcelable("province", province);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof SelectActivity){
			mActivity = (SelectActivity)activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCitys = new ArrayList<>();
		mDbUtils = DBUtils.getInstance(getActivity());

		mCountry = getArguments().getParcelable("country");
		mProvince = getArguments().getParcelable("province");
		// If either argument is missing, nothing is loaded and the screen closes at once.
		if(mCountry!=null&&mProvince!=null){
			new AsyncTask<Province, Integer, ArrayList<City>>(){
				@Override
				protected ArrayList<City> doInBackground(Province... params) {
					return mDbUtils.getCitys(params[0]);
				}
				@Override
				protected void onPostExecute(ArrayList<City> result) {
					// A null result leaves the list empty, but the adapter is notified either way.
					// This relies on mAdapter having been built in onCreateView before the task
					// delivers its result.
					if(result!=null)	mCitys.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
			}.execute(mProvince);
		}else{
			finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
		mRootManager.setTitle(R.string.ppc_city_list_title);
		mRootManager.setContentView(R.layout.fragment_select_list);
		// One listener serves both back and the right-hand complete action; onClick tells them
		// apart by view id.
		mRootManager.setBackClick(this);
		mRootManager.setRightClick(getString(R.string.ppc_comm_complete), this);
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
			if(mActivity!=null){
				mActivity.backStack();
			}else{
				finish();
			}
			break;
		case R.id.lay_title_bar_right:
			// Gives the same result as onItemClick, except that the city is mSelectCity as it
			// stands, which may be null.
			Intent intent = getIntent();
			intent.putExtra("country", mCountry);
			intent.putExtra("province", mProvince);
			intent.putExtra("city", mSelectCity);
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
		// The pick is recorded in the field before it is returned, so mSelectCity matches the
		// result.
		mSelectCity = adapter.getItem(position);
		Intent intent = getIntent();
		intent.putExtra("country", mCountry);
		intent.putExtra("province", mProvince);
		intent.putExtra("city", mSelectCity);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}


	/**
	 * Reads the enclosing fragment's mCitys directly, so cities added there show up after
	 * notifyDataSetChanged.
	 */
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
			// Recycled rows keep their ViewHolder in the tag, which spares a findViewById on every
			// bind.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_select_value, parent, false);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			City city = getItem(position);
			holder.tvName.setText(city.name);

			return convertView;
		}

		@Override
		public City getItem(int position) {
			return mCitys.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Uses the city's own id field rather than the row position.
			return getItem(position).id;
		}

		@Override
		public int getCount() {
			return mCitys!=null?mCitys.size():0;
		}

		class ViewHolder{
			TextView tvName;
		}
	}
}
