/*
 * Adapter that shows one face image per PartnersImg, loaded from getFace() through ImageLoader
 * into a recycled row. getCount reads mPartners.size() without a null check, so setData must be
 * called before the adapter is attached to a view.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.data.PartnersImg;

import java.util.List;

public class PartnersImgAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<PartnersImg> mPartners;
	private LayoutInflater mInflater;

	public PartnersImgAdapter(Activity activity) {
		this.mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
	}

	/**
	 * 传入Partner的list
	 * 
	 * @param pPar
	 */
	public void setData(List<PartnersImg> pPar) {
		// Keeps the caller's list reference; later changes to that list show up only after
		// notifyDataSetChanged.
		mPartners = pPar;
	}

	@Override
	public int getCount() {
		return mPartners.size();
	}

	@Override
	public PartnersImg getItem(int position) {
		return mPartners.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its ImageView is cached in a ViewHolder tag; recycled rows
		// read the holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_partners_img, parent,
					false);
			holder = new ViewHolder();
			holder.ivFace = (ImageView) convertView
					.findViewById(R.id.iv_item_partners_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PartnersImg temp = getItem(position);
		// Each call loads the image for the current position, so a reused row does not keep
		// showing the previous entry's face.
		ImageLoader.getInstance().displayImage(temp.getFace(), holder.ivFace);
		holder.ivFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ivFace;
	}

}
