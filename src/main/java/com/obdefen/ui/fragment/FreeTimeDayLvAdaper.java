/*
 * Lists free-time slots grouped by day, where each outer row shows a weekday label above a
 * fixed-height grid of that day's time strings. The outer adapter reads FreeTime entries from the
 * FreeTimes set through setData. For every bound row it builds a fresh inner grid adapter and
 * hands it that day's entry, the edit flag and the delete listener. When editing is on, each time
 * cell shows a minus button. Its click reports the day string and the time's index within that day
 * to the OnDeleteListener.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.data.FreeTime;
import com.obdefen.data.FreeTimes;
import com.obdefen.view.FixedHeightGridView;

public class FreeTimeDayLvAdaper extends BaseAdapter {

	public interface OnDeleteListener {
		void onDelete(String time, int position);
	}

	private FreeTimes mTimes;
	private LayoutInflater mInflater;
	private Activity mActivity;
	private OnDeleteListener mDeleteListener;
	/**
	 * When false, the minus buttons are hidden, so no delete callbacks can fire.
	 */
	private boolean isNeedEdit;

	/**
	 * Day labels for the days "1" (Monday) to "7" (Sunday).
	 */
	private static final int[] DAYS = { R.string.ppc_data_monday, R.string.ppc_data_tuesday,
			R.string.ppc_data_wednesday, R.string.ppc_data_thursday, R.string.ppc_data_friday,
			R.string.ppc_data_saturday, R.string.ppc_data_sunday };

	public FreeTimeDayLvAdaper(Activity activity, boolean isNeedEdit) {
		mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
		this.isNeedEdit = isNeedEdit;
	}

	public void setData(FreeTimes data) {
		mTimes = data;
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		mDeleteListener = listener;
	}

	@Override
	public int getCount() {
		// There are zero rows until setData supplies a FreeTimes whose list is non-null.
		return mTimes != null && mTimes.list != null ? mTimes.list.size() : 0;
	}

	@Override
	public FreeTime getItem(int position) {
		return mTimes.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_free_time_date,
					parent, false);
			holder = new ViewHolder();

			holder.tvDay = (TextView) convertView
					.findViewById(R.id.tv_item_ft_d_week);
			holder.fhgvTimes = (FixedHeightGridView) convertView
					.findViewById(R.id.fhgv_ft_d_times);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FreeTime time = getItem(position);
		// The day string is a 1-based weekday number, so "3" gives index 2, the Wednesday label. A
		// non-numeric day throws NumberFormatException, and a number outside 1 to 7 throws
		// ArrayIndexOutOfBoundsException.
		holder.tvDay.setText(DAYS[Integer.parseInt(time.getDay()) - 1]);
		// A new grid adapter is created on every bind, so a recycled row replaces the previous
		// day's times and listener with its own.
		FreeTimeGvAdapter adapter = new FreeTimeGvAdapter(this.mActivity,
				this.isNeedEdit);
		adapter.setData(time);
		// The listener is read at bind time, so rows bound before setOnDeleteListener keep the old
		// one until they are rebound.
		adapter.setOnDeleteListener(mDeleteListener);
		holder.fhgvTimes.setAdapter(adapter);

		return convertView;
	}

	private class FreeTimeGvAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Activity mActivity;
		private FreeTime mFreeTime;
		private OnDeleteListener mDeleteListener;
		private boolean isNeedEdit;

		private FreeTimeGvAdapter(Activity activity, boolean isNeedEdit) {
			mActivity = activity;
			mInflater = mActivity.getLayoutInflater();
			this.isNeedEdit = isNeedEdit;
		}

		@Override
		public int getCount() {
			// setData must be called before the grid asks for its count, or mFreeTime is null
			// here.
			return mFreeTime.getTimes().size();
		}

		private void setData(FreeTime data) {
			mFreeTime = data;
		}

		private void setOnDeleteListener(OnDeleteListener listener) {
			mDeleteListener = listener;
		}

		@Override
		public String getItem(int position) {
			return mFreeTime.getTimes().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_free_time_time,
						parent, false);
				holder = new ViewHolder();

				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_ft_t_time);
				holder.ibtnMinus = (ImageButton) convertView
						.findViewById(R.id.ibtn_item_ft_t_minus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTime.setText(getItem(position));
			if (isNeedEdit) {
				holder.ibtnMinus.setVisibility(View.VISIBLE);
			} else {
				holder.ibtnMinus.setVisibility(View.GONE);
			}
			// A new click listener is attached on every bind, so a recycled cell reports the day
			// and position it currently shows.
			holder.ibtnMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDeleteListener != null) {
						// Passes the day string, not the outer row index, plus the index of this
						// time within that day's list.
						mDeleteListener.onDelete(mFreeTime.getDay(), position);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageButton ibtnMinus;
			TextView tvTime;
		}
	}

	class ViewHolder {
		TextView tvDay;
		FixedHeightGridView fhgvTimes;
	}

}
