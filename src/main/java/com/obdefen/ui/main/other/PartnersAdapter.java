/*
 * A list adapter that shows the face images of at most eight UserInfo.PartnerShow entries, each in
 * a circular image view. setData stores the list, and getCount caps and guards it, so getView and
 * getItem are only asked for positions in range.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.data.UserInfo;
import com.obdefen.view.CircleImageView;

import java.util.ArrayList;

/**********
 * 邊學邊聊中的圖片列表的Adapter
 */
public class PartnersAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<UserInfo.PartnerShow> partners;

	public PartnersAdapter(Activity context) {
		this.mActivity = context;
		mInflater = mActivity.getLayoutInflater();
	}

	/**
	 * 传入Partners列表
	 * 
	 * @param pPartners
	 */
	public void setData(ArrayList<UserInfo.PartnerShow> pPartners) {
		// Stores only the reference and sends no change notice, so a caller that replaces data on
		// an adapter already on screen has to call notifyDataSetChanged itself.
		partners = pPartners;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		ViewHolder holder = null;
		// Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
		// when a row is inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_partners_show, group,
					false);
			holder = new ViewHolder();
			holder.partnerImg = (CircleImageView) convertView
					.findViewById(R.id.item_partners_photo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo.PartnerShow temp = getItem(position);
		// ImageLoader loads faceFile into the view, so a recycled row is given the image for its
		// new position.
		ImageLoader.getInstance().displayImage(temp.faceFile, holder.partnerImg);
		return convertView;
	}

	@Override
	public UserInfo.PartnerShow getItem(int position) {
		return partners.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids can't tell partners apart.
		return 0;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and longer lists are cut to eight; for example, 12 partners
		// give 8 rows and 5 give 5.
		int i = 0;
		if (partners != null) {
			i = partners.size();
		}
		if (i > 8) {
			i = 8;
		}
		return i;
	}

	class ViewHolder {
		CircleImageView partnerImg;
	}

}
