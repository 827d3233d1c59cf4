/*
 * Shows the account's partners as a paged list loaded from app/upartner/list.json, ten per page,
 * and lets a long-pressed partner be deleted through app/upartner/delete.json. One ContactList
 * created in onCreate is handed to the adapter, so each response clears or extends that object and
 * then notifies the adapter. Each request gets a listener carrying a sequence number, and only the
 * newest listener's callbacks take effect. isRequest blocks end-of-list paging and the onResume
 * reload until that request finishes. A long press only marks a row; the delete dialog opens when
 * the adapter next draws that row.
 */
package com.obdefen.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.Contact;
import com.obdefen.data.ContactList;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人面板
 */
@SuppressLint("InflateParams")
public class ContactListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final int PAGE_SIZE = 10;
	private RootViewManager mRootManager;
	private View mContentView;

	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private ChatListAdapter mChatAdapter;
	private LinearLayout layTeam;
	private TextView titletv;
	private ProgressDialog mPgDialog;
	private ApiClient mApiClient;

	/**
	 * Adapter position of the row waiting to open the delete dialog; -1 means none.
	 */
	private int currentPosition = -1;
	/**
	 * True from each request until the newest request's listener reports back; responses from
	 * superseded requests leave it unchanged.
	 */
	private boolean isRequest = false;
	/**
	 * Bumped by every new listener; a response whose listener number is lower than this is
	 * ignored.
	 */
	private int mRequestSeq = 0;
	/**
	 * The 1-based page sent as pno. A value of 1 makes the next successful response replace the
	 * list instead of appending to it.
	 */
	private int mPageNo = 1;
	private ContactList mContactList;
	private ImageView menuig;
	private List<String> list;
	private String name;

	public static ContactListFragment newInstance() {
		ContactListFragment fragment = new ContactListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApiClient = ApiClient.getInstance(getActivity());
		// Created once per fragment; onCreateView hands this same object to each new adapter, so
		// it outlives a rebuilt view.
		mContactList = new ContactList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
		mContentView = mRootManager.setContentView(R.layout.fragment_partner_list);

		mPgDialog = new ProgressDialog(getActivity());
		mPgDialog.setCanceledOnTouchOutside(false);

		mPullListView = (PullToRefreshListView) mContentView.findViewById(R.id.lv_partner_mag_main);
		mListView = mPullListView.getRefreshableView();
		mChatAdapter = new ChatListAdapter(getActivity());
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullListView.setOnRefreshListener(this);
		mPullListView.setOnLastItemVisibleListener(this);

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// The adapter reads the same ContactList that the response listener fills, so only
		// notifyDataSetChanged is needed after a load.
		mChatAdapter.setData(mContactList);
		mListView.setAdapter(mChatAdapter);

		mPgDialog.setMessage(getString(R.string.ppc_laoding));
		mPgDialog.show();

		// First request; onResume reloads page 1 only when no request is pending.
		requstChatDatas();
		return mRootManager.getRootView();
	}

	@Override
	public void onException(String api, Exception e) {
		super.onException(api, e);
	}

	@Override
	public void onApiError(String api, ApiError error) {
		super.onApiError(api, error);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		refreshView.getLoadingLayoutProxy().setPullLabel(getActivity().getString(R.string.ppc_pulltorefresh_view_up));
		// Resets paging and any pending long-press mark before reloading page 1. Unlike
		// onLastItemVisible this does not wait for a pending request; the new listener's higher
		// number makes the older response be ignored.
		mPageNo = 1;
		currentPosition = -1;
		requstChatDatas();
	}

	@Override
	public void onLastItemVisible() {
		// Skips paging while any request is pending, so one scroll to the end asks for only one
		// page.
		if (isRequest) {
			return;
		}
		mPageNo++;
		requstChatDatas();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contact item = (Contact) parent.getAdapter().getItem(position);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// The list position is shifted down by one before getView compares it with adapter
		// positions: a long press at list position 3 marks adapter row 2.
		currentPosition = position - 1;
		// Redrawing the rows is what opens the dialog, inside getView.
		mChatAdapter.notifyDataSetChanged();

		// Returns false, so the long press is not marked as consumed.
		return false;
	}

	/**
	 * 请求聊天列表
	 */
	private void requstChatDatas() {
		Map<String, String> params = new HashMap<String, String>();
		// Page number and size are sent as strings, e.g. pno=2 and psize=10 for the second page.
		params.put("pno", String.valueOf(mPageNo));
		params.put("psize", String.valueOf(PAGE_SIZE));
		params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
		// Set before invoke so that paging and onResume see the request as pending at once.
		isRequest = true;
		mApiClient.invoke("app/upartner/list.json", params, ContactList.class, new ContactListApiListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on return; skipped while a request, such as the first one, is pending.
		if (!isRequest) {
			mPageNo = 1;
			requstChatDatas();
		}
	}

	private class ContactListApiListener implements ApiCompleteListener<ContactList> {
		/**
		 * Evaluated when requstChatDatas constructs the listener, so each request gets the next
		 * number. For example, a refresh while request 2 is pending creates 3, and request 2's
		 * later callback returns early.
		 */
		private final int mSeq = ++mRequestSeq;

		@Override
		public void onComplete(String api, ContactList data) {
			if (mSeq != mRequestSeq) {
				return;
			}
			isRequest = false;
			if (mPgDialog.isShowing()) {
				mPgDialog.dismiss();
			}
			mPullListView.onRefreshComplete();
			// Page 1 replaces the list and later pages append, so loading page 1 then page 2
			// leaves the first page's rows followed by the second's.
			if (mPageNo == 1) {
				mContactList.clear();
			}

			mContactList.addAll(data);
			mChatAdapter.notifyDataSetChanged();
		}

		@Override
		public void onException(String api, Exception e) {
			if (mSeq != mRequestSeq) {
				return;
			}
			if (mPgDialog.isShowing()) {
				mPgDialog.dismiss();
			}
			isRequest = false;
			mPullListView.onRefreshComplete();
			// A failed page is given back, so the next scroll to the end asks for it again: page 3
			// failing leaves mPageNo at 2, and the retry sends 3.
			if (mPageNo > 1) {
				mPageNo--;
			}
			ContactListFragment.this.onException(api, e);
		}

		@Override
		public void onApiError(String api, ApiError error) {
			if (mSeq != mRequestSeq) {
				return;
			}
			if (mPgDialog.isShowing()) {
				mPgDialog.dismiss();
			}
			isRequest = false;
			mPullListView.onRefreshComplete();
			// Same rollback as onException; page 1 is never decremented.
			if (mPageNo > 1) {
				mPageNo--;
			}
			ContactListFragment.this.onApiError(api, error);
		}

	}

	/**
	 * adapter
	 */

	private class ChatListAdapter extends BaseAdapter {
		private Activity mActivity;
		private LayoutInflater mInflater;
		/**
		 * The same ContactList object the fragment fills, set through setData before the adapter
		 * is attached.
		 */
		private ContactList mList;

		private ChatListAdapter(Activity activity) {
			mActivity = activity;
			mInflater = mActivity.getLayoutInflater();
		}

		public void setData(ContactList data) {
			mList = data;
		}

		/**
		 * Puts a contact back only when it is missing, at its old index clamped to 0..size: index
		 * 5 in a 3-item list inserts at 3, and -1 inserts at 0.
		 */
		private void restoreContact(int index, Contact contact) {
			if (!mList.list.contains(contact)) {
				mList.list.add(Math.min(Math.max(index, 0), mList.list.size()), contact);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			list = new ArrayList<String>();
			ViewHolder holder;
			// New rows inflate their views and cache them in a ViewHolder; recycled rows reuse the
			// holder stored in the tag.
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
			final Contact contact = getItem(position);
			holder.tag = contact;

			// tutorStatus 1, 2 or 4 shows the not-tutor badge, 3 shows the tutor badge and 0 shows
			// neither; any other value keeps whatever a recycled row showed.
			if (contact.tutorStatus == 1 || contact.tutorStatus == 2 || contact.tutorStatus == 4) {
				holder.ivNotTutor.setVisibility(View.VISIBLE);
				holder.ivTutor.setVisibility(View.GONE);
			} else if (contact.tutorStatus == 3) {
				holder.ivTutor.setVisibility(View.VISIBLE);
				holder.ivNotTutor.setVisibility(View.GONE);
			} else if (contact.tutorStatus == 0) {
				holder.ivTutor.setVisibility(View.GONE);
				holder.ivNotTutor.setVisibility(View.GONE);
			}

			// Any online value other than 0 shows the indicator.
			if (contact.online == 0) {// 下线
				holder.ivOnline.setVisibility(View.GONE);
			} else {
				holder.ivOnline.setVisibility(View.VISIBLE);
			}

			// Shown when the long-pressed row is redrawn; currentPosition is reset here so
			// later redraws do not show it again.
			if (currentPosition == position) {
				currentPosition = -1;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.ppc_delete_partner);
				builder.setNegativeButton(R.string.ppc_public_delete_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The contact is removed locally before the server call and put back
						// if the call fails.
						final int index = mList.list.indexOf(contact);
						mList.list.remove(contact);
						currentPosition = -1;
						notifyDataSetChanged();

						Map<String, String> params = new HashMap<String, String>();
						params.put("loginId", AccountManager.getInstance(mActivity).getAccount().id);
						params.put("id", contact.id);
						// Success only shows a toast, because the row has already been removed.
						mApiClient.invoke("app/upartner/delete.json", params, ApiStatus.class,
								new ApiCompleteListener<ApiStatus>() {

									@Override
									public void onException(String api, Exception e) {
										restoreContact(index, contact);
										ContactListFragment.this.onException(api, e);
									}

									@Override
									public void onApiError(String api, ApiError error) {
										restoreContact(index, contact);
										ContactListFragment.this.onApiError(api, error);
									}

									@Override
									public void onComplete(String api, ApiStatus data) {
										PublicUtil.showToast(
												mActivity,
												getString(R.string.ppc_public_delete_success));
									}
								});
					}
				});

				builder.setPositiveButton(R.string.ppc_public_cancel_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentPosition = -1;
						mChatAdapter.notifyDataSetChanged();
					}
				});
				builder.show();
			}
			holder.tvNickName.setText(contact.nickname);
			list.add(contact.nickname);
			Log.e("aaaa", list.toString());
			holder.tvUserInfo.setText(contact.note);

			ImageLoader.getInstance().displayImage(contact.faceFile, holder.ivFacePhoto);
			return convertView;
		}

		@Override
		public Contact getItem(int position) {
			return mList.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Parses the contact id as a long, so ids must be numeric strings or a
			// NumberFormatException is thrown.
			return Long.valueOf(getItem(position).id);
		}

		@Override
		public int getCount() {
			// Reports 0 when no data or no inner list is set.
			return mList == null || mList.list == null ? 0 : mList.list.size();
		}

		class ViewHolder {
			CircleImageView ivFacePhoto;
			ImageView ivTutor;
			ImageView ivNotTutor;
			TextView tvNickName;
			TextView tvUserInfo;
			/**
			 * Holds the contact last bound to this row.
			 */
			Object tag;
			ImageView ivOnline;
		}
	}

}
