/*
 * Shows each Order's title in a platform simple_list_item_1 cell.
 */
package com.obdefen.ui.main.up;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdefen.data.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the classes to choose from, one title per cell.
 */
public class ClassAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * Never null, so getCount needs no null check.
	 */
	private List<Order> mList = new ArrayList<Order>();

	public ClassAdapter(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Order getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Cells are inflated only when the adapter view has none to recycle.
			convertView = mActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).title);
		return convertView;
	}
}
