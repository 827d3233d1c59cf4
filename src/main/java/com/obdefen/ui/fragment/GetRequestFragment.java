/*
 * Shows a pageable list of received partner requests and lets the user accept or delete each one.
 * requestChatDatas asks the reqlist API for one page of PAGE_SIZE items using mPageNo. The first
 * load shows a progress dialog, each end-of-list event appends the next page, and pull-to-refresh
 * restarts at page 1 and replaces the list. UserListApiListener applies every response to the
 * shared mUserList, which the adapter renders. The adapter issues the accept and delete calls
 * itself and updates the affected row when the server answers. A long press marks a row so that
 * its next bind opens the delete prompt.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.UserSend;
import com.obdefen.data.UserSendList;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.user.UserInfoActivity;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 收到的请求
 */
public class GetRequestFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Sent as psize on every list request.
	 */
	private static final int PAGE_SIZE = 10;

	private View mContentView;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private RequestListAdapter mAdapter;
	private RootViewManager mRootManager;
	private ApiClient mApiClient;
	/**
	 * The same object is handed to the adapter through setData, and the API listener clears and
	 * appends to it. The adapter therefore sees each change after notifyDataSetChanged.
	 */
	private UserSendList mUserList;
	/**
	 * The first load and pull-to-refresh send pno 1, and each end-of-list event adds one.
	 */
	private int mPageNo = 1;
	/** True only while a pull-to-refresh request is being created. */
	private boolean mRefreshing = false;
	/**
	 * Created once in onCreate and reused. Only the initial load shows it, and every listener
	 * callback dismisses it if it is still showing.
	 */
	private ProgressDialog mPgDialog;
	private String name;
	/**
	 * -1 means no row has a delete prompt waiting to open. Any other value is a data index, not a
	 * ListView position.
	 */
	private int currentPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApiClient = ApiClient.getInstance(getActivity());
		mPgDialog = new ProgressDialog(getActivity());
		mPgDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(),
				inflater, container);
		mContentView = mRootManager.setContentView(R.layout.fragment_partner_list);

		mUserList = new UserSendList();
		mAdapter = new RequestListAdapter(getActivity());
		mPullListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.lv_partner_mag_main);
		mListView = mPullListView.getRefreshableView();
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnItemClickListener(this);
		mPullListView.setOnRefreshListener(this);
		mPullListView.setOnLastItemVisibleListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has a header row, so adapter positions are shifted by one
				currentPosition = position - 1;
				mAdapter.notifyDataSetChanged();
				// Returning true consumes the long press so no item click follows.
				return true;
			}
		});
		mAdapter.setData(mUserList);
		mListView.setAdapter(mAdapter);

		mPgDialog.setMessage(getString(R.string.ppc_laoding));
		mPgDialog.show();
		// The first request runs with mPageNo 1 and mRefreshing false, so its page is appended to
		// the empty list.
		requestChatDatas();

		return mContentView.getRootView();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private void requestChatDatas() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", AccountManager.getInstance(getActivity())
				.getAccount().id);
		// type 0 and reqtype 1 are sent unchanged for every page, and only pno varies.
		params.put("type", String.valueOf(0));
		params.put("psize", String.valueOf(PAGE_SIZE));
		params.put("pno", String.valueOf(mPageNo));
		params.put("reqtype", "1");
		mApiClient.invoke("app/upartner/reqlist.json", params, UserSendList.class,
				new UserListApiListener());
	}

	/**
	 * Each request gets its own listener, and its fields are captured at construction inside
	 * requestChatDatas.
	 */
	private class UserListApiListener implements
			ApiCompleteListener<UserSendList> {
		/**
		 * Captured at construction, so a pull-to-refresh request still knows it must clear the
		 * list even though onRefresh resets the flag as soon as the call returns.
		 */
		private final boolean mClearList = mRefreshing;
		/**
		 * The page this request asked for, used to roll back mPageNo on failure.
		 */
		private final int mRequestPage = mPageNo;
		@Override
		public void onComplete(String api, UserSendList data) {
			mPullListView.onRefreshComplete();
			if (mPgDialog.isShowing()) {
				mPgDialog.dismiss();
			}
			// The list is cleared only for a pull-to-refresh request. Results for any other request
			// are appended.
			if (mClearList) {
				mUserList.clear();
			}
			mUserList.addAll(data);
			mAdapter.notifyDataSetChanged();

		}

		@Override
		public void onException(String api, Exception e) {
			// Rolls back only a failed later page that is still the newest request. If page 3
			// fails while mPageNo is 3, mPageNo goes back to 2, so the next end-of-list event asks
			// for page 3 again. A failed page 1, or a page already overtaken by a refresh, leaves
			// mPageNo alone.
			if (mRequestPage > 1 && mRequestPage == mPageNo) {
				--mPageNo;
			}
			if (mPgDialog.isShowing()) {
				mPgDialog.dismiss();
			}
			// Forwards to the fragment's handler, which has the host show the error.
			GetRequestFragment.this.onException(api, e);
			mPullListView.onRefreshComplete();
		}

		@Override
		public void onApiError(String api, ApiError error) {
			// Same rollback rule as onException.
			if (mRequestPage > 1 && mRequestPage == mPageNo) {
				--mPageNo;
			}
			if (mPgDialog.isShowing()) {
				mPgDialog.dismiss();
			}
			GetRequestFragment.this.onApiError(api, error);
			mPullListView.onRefreshComplete();
		}
	}

	@Override
	public void onLastItemVisible() {
		// The page number advances before the result is known, and the listener undoes the step if
		// the request fails.
		mPageNo++;
		requestChatDatas();

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setPullLabel(
				getActivity().getString(R.string.ppc_pulltorefresh_view_up));
		// Resetting to page 1 and dropping any pending delete prompt before the request makes the
		// refreshed list start fresh.
		mPageNo = 1;
		currentPosition = -1;
		mRefreshing = true;
		requestChatDatas();
		// The flag only needs to hold while requestChatDatas builds the listener that captures it.
		mRefreshing = false;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id comes from RequestListAdapter.getItemId, so it is the row's user id and the header
		// offset does not affect it.
		int userType = 1;
		UserInfoActivity.show(getActivity(), String.valueOf(id), userType);
	}

	class RequestListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity mActivity;
		private UserSendList mList;
		private DBUtils mDbUtils;

		public RequestListAdapter(Activity activity) {
			mActivity = activity;
			mInflater = mActivity.getLayoutInflater();
			mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
		}

		public void setData(UserSendList data) {
			mList = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_request_list,
						parent, false);
				holder = new ViewHolder();

				holder.ivFacePhoto = (CircleImageView) convertView
						.findViewById(R.id.iv_item_request_user_face);
				holder.ivTutor = (ImageView) convertView
						.findViewById(R.id.iv_item_request_become_tutor);
				holder.ivNotTutor = (ImageView) convertView
						.findViewById(R.id.iv_item_request_not_tutor);
				holder.tvRequest = (TextView) convertView
						.findViewById(R.id.tv_item_request_recive);
				// Captured once from the freshly inflated view, so status 1 can restore the
				// original look on a recycled view that was styled as accepted.
				holder.defaultTextColors = holder.tvRequest.getTextColors();
				holder.defaultBackground = holder.tvRequest.getBackground();
				holder.tvNickName = (TextView) convertView
						.findViewById(R.id.tv_item_request_user_nickname);
				holder.tvUserInfo = (TextView) convertView
						.findViewById(R.id.tv_item_request_last_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserSend user = getItem(position);
			holder.tag = user;
			// Status 1, 2 or 4 shows the not-tutor icon and status 3 shows the tutor icon. Any
			// other value leaves whichever icon the recycled view already had.
			if (user.userHX.tutorstatus.equals(String.valueOf(1))
					|| user.userHX.tutorstatus.equals(String.valueOf(2))
					|| user.userHX.tutorstatus.equals(String.valueOf(4))) {
				holder.ivNotTutor.setVisibility(View.VISIBLE);
				holder.ivTutor.setVisibility(View.GONE);

			} else if (user.userHX.tutorstatus.equals(String.valueOf(3))) {
				holder.ivTutor.setVisibility(View.VISIBLE);
				holder.ivNotTutor.setVisibility(View.GONE);

			}

			// Status 1 restores the default button colours and state. Status 2 sets the accepted
			// colours.
			if (user.status.equals(String.valueOf(1))) {
				holder.tvRequest.setText(R.string.ppc_partner_get_accept);
				holder.tvRequest.setTextColor(holder.defaultTextColors);
				holder.tvRequest.setBackgroundDrawable(holder.defaultBackground);
				holder.tvRequest.setEnabled(true);
			} else if (user.status.equals(String.valueOf(2))) {
				holder.tvRequest.setText(R.string.ppc_partner_get_accepted);
				holder.tvRequest.setTextColor(Color.BLACK);
				holder.tvRequest.setBackgroundColor(Color.WHITE);
			}
			// Matches the data index set by the long press, so the prompt opens during the bind
			// that follows that notifyDataSetChanged.
			if (currentPosition == position) {
				// Cleared at once so later binds do not reopen the dialog.
				currentPosition = -1;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(R.string.ppc_delete_item_dailog);
				// The negative button carries the delete action and the positive button cancels.
				builder.setNegativeButton(R.string.ppc_public_delete_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The row is removed locally only after the server confirms
								// the delete.
								currentPosition = -1;
								Map<String, String> params = new HashMap<String, String>();
								params.put("loginId", AccountManager
										.getInstance(getActivity()).getAccount().id);
								params.put("targetId", user.userHX.id);
								params.put("opid", "0");
								mApiClient
										.invoke("app/upartner/delReq.json",
												params, UserSendList.class,
												new ApiCompleteListener<UserSendList>() {

													@Override
													public void onException(
															String api,
															Exception e) {

													}

													@Override
													public void onApiError(
															String api,
															ApiError error) {

													}

													@Override
													public void onComplete(
															String api,
															UserSendList data) {
														// Removes by element rather than by position, so
														// rows appended by paging in the meantime do not
														// shift the target.
														mList.list.remove(user);
														notifyDataSetChanged();
														PublicUtil
																.showToast(
																		getActivity(),
																		mActivity
																				.getString(R.string.ppc_public_delete_success));
													}
												});
							}
						});
				builder.setPositiveButton(R.string.ppc_public_cancel_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								currentPosition = -1;
								// Redraws the list. currentPosition is already -1, so no prompt
								// reopens.
								mAdapter.notifyDataSetChanged();
							}

						});
				builder.show();
			}
			// Kept final so the response callback can check whether this row view still shows the
			// same user.
			final ViewHolder finalHolder = holder;
			holder.tvRequest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("loginId", AccountManager
							.getInstance(getActivity()).getAccount().id);
					params.put("targetId", user.userHX.id);
					mApiClient.invoke("app/upartner/receive.json", params,
							UserSend.class,
							new ApiCompleteListener<UserSend>() {

								@Override
								public void onException(String api, Exception e) {

								}

								@Override
								public void onApiError(String api, ApiError error) {

								}

								@Override
								public void onComplete(String api, UserSend data) {
									// Updated on the data item first, so any later bind of this
									// user shows the accepted state.
									user.status = String.valueOf(2);
									// The view was recycled for another user while the call ran,
									// so the list is refreshed instead of restyling another user's
									// row.
									if (finalHolder.tag != user) {
										notifyDataSetChanged();
										return;
									}
									finalHolder.tvRequest
											.setText(R.string.ppc_partner_get_accepted);
									finalHolder.tvRequest.setTextColor(Color.BLACK);
									finalHolder.tvRequest
											.setBackgroundColor(Color.WHITE);
									finalHolder.tvRequest.setEnabled(false);
								}
							});
				}
			});

			holder.tvNickName.setText(user.userHX.nickname);
			holder.tvUserInfo.setText(user.requestmsg);
			// The image loads asynchronously into the recycled view.
			ImageLoader.getInstance().displayImage(user.userHX.facefile,
					holder.ivFacePhoto);

			return convertView;
		}

		@Override
		public int getCount() {
			return mList != null && mList.list != null ? mList.list.size() : 0;
		}

		@Override
		public UserSend getItem(int position) {
			return mList.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Parses the user id as a number, and a non-numeric id throws NumberFormatException.
			return Long.valueOf(getItem(position).userHX.id);
		}

		class ViewHolder {
			CircleImageView ivFacePhoto;
			ImageView ivTutor;
			ImageView ivNotTutor;
			TextView tvRequest;
			TextView tvNickName;
			TextView tvUserInfo;
			ColorStateList defaultTextColors;
			Drawable defaultBackground;
			/**
			 * The UserSend currently bound to this view, compared by reference in the accept
			 * callback.
			 */
			Object tag;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
