/*
 * Feeds a list of chat contacts from a UserList given through setData, reusing row views through a
 * ViewHolder kept as each view's tag. Each row shows the user's nickname, a face image loaded
 * through Universal Image Loader, and at most one tutor badge chosen by tutorStatus. The count is
 * zero until data with a non-null list is set.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.data.User;
import com.obdefen.data.UserList;
import com.obdefen.db.DBUtils;
import com.obdefen.view.CircleImageView;

public class ChatListAdapter extends BaseAdapter {

	private Activity mActivity;
	private DBUtils mDbUtils;
	private UserList mList;
	private LayoutInflater mInflater;

	public ChatListAdapter(Activity activity) {
		super();
		mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
		mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(UserList mList) {
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only when a new row is inflated; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_talk_list, parent, false);
			holder = new ViewHolder();
			holder.ivFacePhoto = (CircleImageView) convertView.findViewById(R.id.iv_item_talk_user_face);
			holder.ivTutor = (ImageView) convertView.findViewById(R.id.iv_item_talk_become_tutor);
			holder.ivNotTutor = (ImageView) convertView.findViewById(R.id.iv_item_talk_not_tutor);
			holder.ivOnline = (ImageView) convertView.findViewById(R.id.iv_item_online);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_item_talk_user_nickname);
			holder.tvUserInfo = (TextView) convertView.findViewById(R.id.tv_item_talk_last_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = getItem(position);
		holder.tag = user;

		// Statuses 1, 2 and 4 show the not-tutor badge, and 3 shows the tutor badge. 0 and other
		// values show neither.
		holder.ivTutor.setVisibility(View.GONE);
		// Both badges are cleared first because a recycled row may still show the previous user's
		// badge.
		holder.ivNotTutor.setVisibility(View.GONE);
		if (user.tutorStatus == 1) {
			holder.ivNotTutor.setVisibility(View.VISIBLE);
		} else if (user.tutorStatus == 2) {
			holder.ivNotTutor.setVisibility(View.VISIBLE);
		} else if (user.tutorStatus == 3) {
			// 是导师
			holder.ivTutor.setVisibility(View.VISIBLE);
		} else if (user.tutorStatus == 4) {
			holder.ivNotTutor.setVisibility(View.VISIBLE);
		} else if (user.tutorStatus == 0) {
		}
		holder.tvNickName.setText(user.nickname);
		holder.tvUserInfo.setText(user.nickname);

		// The image is loaded by the shared ImageLoader from the faceFile address into the
		// circular view.
		ImageLoader.getInstance().displayImage(user.faceFile, holder.ivFacePhoto);
		return convertView;
	}

	@Override
	public User getItem(int position) {
		return mList.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Long.valueOf(getItem(position).id);
	}

	@Override
	public int getCount() {
		// Null-safe, so getItem is only reached for positions below a real size.
		return mList == null || mList.list == null ? 0 : mList.list.size();
	}

	/**
	 * Caches a row's views so getView does not repeat findViewById on reuse.
	 */
	class ViewHolder {

		CircleImageView ivFacePhoto;
		ImageView ivTutor;
		ImageView ivNotTutor;
		ImageView ivOnline;
		TextView tvNickName;
		TextView tvUserInfo;
		Object tag;

	}

}
