/*
 * Lists the user's class orders in a pull-to-refresh list and opens tutor details or an evaluation
 * screen from each row. requestChatDatas sends a paged request; pulling down resets the page to 1,
 * and reaching the last row asks for the next page. Each request gets a sequence number, and its
 * ClassListListener ignores any reply whose number is no longer the latest, so a slow older reply
 * can't overwrite newer data. The shared ClassList is cleared on a page-1 success and appended to
 * otherwise, then the adapter is told to redraw.
 */
package com.obdefen.ui.main.up;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ClassList;
import com.obdefen.data.Order;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class ClassActivity extends Activity implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private ImageView mTitleLeft, mTitleRigth;
	private TextView mTitleCenter;
	private ApiClient mApiClient;

	private MyClassAdapter mClassAdapter;
	private ProgressDialog mPgDialog;
	private Order userOrder;
	private ClassList mClassList;
	private ListView layListView;
	/**
	 * Page sent as pno; starts at 1, and onFailed rolls it back if a later page fails.
	 */
	private int mPageNo = 1;
	/**
	 * True from sending a request until the latest request's listener finishes; onLastItemVisible
	 * checks it so reaching the bottom can't fire duplicate page loads.
	 */
	private boolean mLoading = false;
	/**
	 * Incremented for every request; only the listener holding the current value may change state.
	 */
	private int mRequestSeq = 0;
	private int currentPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_my_class);
		this.mApiClient = ApiClient.getInstance(this);
		this.mTitleLeft = (ImageView) findViewById(R.id.title_left);
		this.mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
		this.mTitleCenter = (TextView) findViewById(R.id.title_center);
		this.mTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassActivity.this.finish();
			}
		});
		this.mTitleLeft.setImageResource(R.drawable.fragment_chat);
		this.mTitleRigth.setVisibility(View.GONE); // 隐藏右侧按钮
		this.mTitleCenter.setText(R.string.ppc_my_class_title); // 设置中间标题

		this.mPullListView = (PullToRefreshListView) this
				.findViewById(R.id.ppcp_my_class_listview);// 获取PullToRefreshListView
		this.mListView = this.mPullListView.getRefreshableView();// 从PullToRefreshListView中获取listview实例
		// Only pull-down from the top is enabled; further pages come from the last-item callback
		// instead.
		this.mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置下拉刷新
		this.mListView.setOnItemClickListener(this);
		this.mPullListView.setOnRefreshListener(this);
		this.mPullListView.setOnLastItemVisibleListener(this);

		mClassList = new ClassList();
		mClassAdapter = new MyClassAdapter(this);
		// The adapter holds this same ClassList instance, so the listener changes it in place and
		// only needs notifyDataSetChanged to show the result.
		mClassAdapter.setData(mClassList);
		mListView.setAdapter(mClassAdapter);
		requestChatDatas();
	}

	/**
	 * The request carries loginid and the page mPageNo. ClassListListener uses the page it was
	 * created with to decide whether the result replaces or extends the list.
	 */
	private void requestChatDatas() {
		Map<String, String> params = new HashMap<String, String>();
		// getAccount() is dereferenced directly, so an account must already be stored before this
		// screen loads.
		params.put("loginid", AccountManager.getInstance(this).getAccount().id);
		params.put("pno", String.valueOf(mPageNo));

		mLoading = true;
		// Bumping the sequence before invoking makes every earlier listener stale: a refresh sent
		// as seq 3 while page 2 (seq 2) is pending causes page 2's reply to be dropped.
		mRequestSeq++;
		mApiClient.invoke("app/order/list.json", params,
				ClassList.class, new ClassListListener(mRequestSeq, mPageNo));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows when the screen comes back to the front; no data is fetched again here.
		mClassAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLastItemVisible() {
		// The page count goes up by one each time the last row shows while no request is
		// pending, so the next result is appended rather than replacing the list.
		if (mLoading) {
			return;
		}
		mPageNo++;
		requestChatDatas();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.ppc_pulltorefresh_view_up));
		// Resetting to 1 makes the next success clear the list rather than append. A refresh is
		// sent even if a page load is pending; the sequence check discards the older reply.
		mPageNo = 1;
		requestChatDatas();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped Order's tutorid is passed on as the "tutorId" extra.
		startActivity(new Intent().setClass(this, TutorInfoActivity.class)
				.putExtra("tutorId", ((Order) parent.getItemAtPosition(position)).tutorid));
	}

	class MyClassAdapter extends BaseAdapter {
		private ClassList mClassList;
		private LayoutInflater mInflater;
		private Activity mActivity;

		public MyClassAdapter(Activity activity) {
			this.mActivity = activity;
			this.mInflater = mActivity.getLayoutInflater();
		}

		public void setData(ClassList data) {
			this.mClassList = data;
		}

		@Override
		public int getCount() {
			// Zero when no list is set or its inner list is null, so the ListView shows nothing
			// instead of failing.
			return (mClassList == null || mClassList.list == null) ? 0
					: mClassList.list.size();
		}

		@Override
		public Order getItem(int position) {
			return mClassList.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder kept as the view's tag
			// saves repeating findViewById on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_my_class, parent,
						false);
				holder = new ViewHolder();
				holder.ivFacePhoto = (CircleImageView) convertView
						.findViewById(R.id.ppcp_item_class_tutor_image);
				holder.tvNickName = (TextView) convertView
						.findViewById(R.id.ppcp_item_class_tutor_name);
				holder.tvClassValues = (TextView) convertView
						.findViewById(R.id.ppcp_item_class_tutor_values);
				holder.tvClassId = (TextView) convertView
						.findViewById(R.id.ppcp_item_class_id);
				holder.tvClassName = (TextView) convertView
						.findViewById(R.id.ppcp_item_class_tutor_story);
				holder.tvClassDate = (TextView) convertView
						.findViewById(R.id.ppcp_item_class_tutor_date);
				holder.tvClassCost = (TextView) convertView
						.findViewById(R.id.ppcp_my_class_cost_ev);
				holder.tvClassEvalate = (TextView) convertView
						.findViewById(R.id.ppcp_go_to_pingjia);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Order userOrder = getItem(position);
			holder.tvClassId.setText(userOrder.orderno);
			holder.tvNickName.setText(userOrder.nickname);
			holder.tvClassValues.setText(userOrder.opt);
			// The evaluate link shows only for opt "2". Other values hide it, which matters
			// because a recycled row may still carry the previous row's visibility.
			if (userOrder.opt.equals("2")) {
				holder.tvClassEvalate.setVisibility(View.VISIBLE);
				holder.tvClassEvalate.setText("去评价");
			} else {
				holder.tvClassEvalate.setVisibility(View.GONE);
			}
			holder.tvClassName.setText(userOrder.title);
			holder.tvClassDate.setText(userOrder.begintime);
			ImageLoader.getInstance().displayImage(userOrder.facefile,
					holder.ivFacePhoto);
			// A new listener is set on every bind, so the captured position always matches the row
			// being shown.
			holder.tvClassEvalate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentPosition = position - 1;
					Intent intent = new Intent(ClassActivity.this,
							ClassEvaluateActivity.class);
					// The Order goes out as the "orderInfo" extra, which ClassEvaluateActivity
					// reads back with getSerializableExtra.
					intent.putExtra("orderInfo", getItem(position));
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			CircleImageView ivFacePhoto;
			TextView tvNickName;
			TextView tvClassValues;
			TextView tvClassDate;
			TextView tvClassId, tvClassCost;
			TextView tvClassName;
			TextView tvClassEvalate;
		}
	}

	private class ClassListListener implements ApiCompleteListener<ClassList> {
		/**
		 * Sequence and page captured at send time, compared with the activity's current values
		 * when the reply arrives.
		 */
		private final int mSeq;
		private final int mPage;

		ClassListListener(int seq, int page) {
			this.mSeq = seq;
			this.mPage = page;
		}

		private void onFailed() {
			// A stale failure is ignored, so it neither clears mLoading nor rolls back the page of
			// a newer request.
			if (mSeq != mRequestSeq) {
				return;
			}
			mLoading = false;
			// Undoes the increment from onLastItemVisible: page 3 failing sets mPageNo back to 2,
			// so the next scroll retries page 3. A failed page 1 stays at 1.
			if (mPage > 1) {
				mPageNo = mPage - 1;
			}
			// Stops the pull-to-refresh spinner on failure as well as on success.
			mPullListView.onRefreshComplete();
			Toast.makeText(ClassActivity.this, R.string.ppc_comm_fail, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onException(String api, Exception exception) {
			onFailed();
		}

		@Override
		public void onApiError(String api, ApiError error) {
			onFailed();
		}

		@Override
		public void onComplete(String api, ClassList data) {
			// Drops replies that a later request has superseded, leaving the current list and
			// loading flag alone.
			if (mSeq != mRequestSeq) {
				return;
			}
			mLoading = false;
			mPullListView.onRefreshComplete();
			// A first page replaces the list; any later page is appended after the rows already
			// loaded.
			if (mPage == 1) {
				mClassList.clear();
			}
			mClassList.addAll(data);
			mClassAdapter.notifyDataSetChanged();
		}

	}
}
