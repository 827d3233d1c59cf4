/*
 * Shows another user's profile and lets the viewer add them as a partner or contact them as a
 * tutor, depending on the UserType passed in its arguments. onCreate requests the profile right
 * away, and UserInfoApiListener fills the views that onCreateView binds, so that response is
 * expected to arrive after the views exist. It then starts an AsyncTask that turns stored codes
 * into display text through DBUtils off the UI thread. A click on the relation area sends either a
 * partner-add request or a tutor-contact request, and RelationApiListener handles both by matching
 * the api path. mUserInfo and mPgDialog are the state shared across these callbacks.
 */
package com.obdefen.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.UserInfo;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.account.AccountsActivity;
import com.obdefen.ui.course.CoursesActivity;
import com.obdefen.ui.fragment.FreeTimeDayLvAdaper;
import com.obdefen.ui.main.other.PartnersAdapter;
import com.obdefen.view.FixedHeightGridView;
import com.obdefen.view.FixedHeightListView;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户详情页
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Singletons fetched in onCreate and used by the request listeners and the background lookup.
	 */
	private ApiClient mApiClient;
	private DBUtils mDbUtils;
	private AccountManager mAccountManager;
	private RootViewManager mRootManager;
	// rootView
	private View mContentView;
	// / fragment 参数//////////
	private UserType mUserType;
	/**
	 * Target user id from the arguments, sent as targetId, reqid or id depending on the request.
	 */
	private String id;

	/**
	 * 创建
	 */
	public static UserInfoFragment newInstance(String id, UserType type) {
		// The keys "id" and "user_type" must match the ones onCreate reads back from
		// getArguments().
		UserInfoFragment fragment = new UserInfoFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putSerializable("user_type", type);
		fragment.setArguments(args);
		return fragment;
	}

	// 请求标记
	private static final int REQ_LOGIN = 11;

	/**
	 * Reads the arguments and starts the profile request before any view exists; the response is
	 * handled by UserInfoApiListener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApiClient = ApiClient.getInstance(getActivity());
		mDbUtils = DBUtils.getInstance(getActivity().getApplicationContext());
		mAccountManager = AccountManager.getInstance(getActivity());

		id = getArguments().getString("id");
		mUserType = (UserType) getArguments().getSerializable("user_type");

		final Map<String, String> params = new HashMap<String, String>();
		params.put("targetId", id);

		// The same request is sent again from onActivityResult after a successful login.
		mApiClient.invoke("app/userinfo.json", params, UserInfo.class,
				new UserInfoApiListener());
	}

	/**
	 * Binds every view the listeners write to and creates mPgDialog, which the error callbacks
	 * dismiss, so those callbacks depend on this having run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(),
				inflater, container);
		mRootManager.setContentView(R.layout.fragment_user_info);
		mRootManager.setTitle(R.string.ppc_user_info_title);
		mRootManager.setBackClick(this);
		mContentView = mRootManager.getContentView();

		vClickRelation = mContentView
				.findViewById(R.id.lay_user_info_relation);
		ivPhoto = (ImageView) mContentView
				.findViewById(R.id.iv_user_info_main);
		tvNickName = (TextView) mContentView
				.findViewById(R.id.tv_user_info_name);
		tvUserInfo = (TextView) mContentView
				.findViewById(R.id.tv_user_info_detail);
		tvUserFrom = (TextView) mContentView
				.findViewById(R.id.tv_user_info_from);
		tvUserSpeak = (TextView) mContentView
				.findViewById(R.id.tv_user_info_speak);
		tvUserLearn = (TextView) mContentView
				.findViewById(R.id.tv_user_info_learn);
		tvUserTeach = (TextView) mContentView
				.findViewById(R.id.tv_user_info_teach);
		tvUserCost = (TextView) mContentView
				.findViewById(R.id.tv_user_info_cost);
		tvUserBrowse = (TextView) mContentView
				.findViewById(R.id.tv_user_info_browses);
		tvUserNote = (TextView) mContentView
				.findViewById(R.id.tv_user_info_notes);
		tvTutorNote = (TextView) mContentView
				.findViewById(R.id.tv_user_info_tutors);
		tvFreeTime = (TextView) mContentView
				.findViewById(R.id.tv_user_info_freetime);
		tvPartners = (TextView) mContentView
				.findViewById(R.id.tv_user_info_partner);
		tvRelation = (TextView) mContentView
				.findViewById(R.id.tv_user_info_relation);
		tvTutorNoteHead = (TextView) mContentView
				.findViewById(R.id.tv_user_info_tutor);
		fhlvFreeTimes = (FixedHeightListView) mContentView
				.findViewById(R.id.fhlv_user_info_ft);
		fhlvPartners = (FixedHeightGridView) mContentView
				.findViewById(R.id.gv_user_info_partner_show);

		// Neither case sets a default, so the relation label keeps its layout text for any other
		// type.
		switch (mUserType) {
		case PARTNER:
			tvRelation.setText(R.string.ppc_user_info_add);
			break;
		case TUTOR:
			tvRelation.setText(R.string.ppc_user_info_contact);
			break;
		}

		vClickRelation.setOnClickListener(this);
		// Hidden until the profile arrives, so the relation click always finds mUserInfo set.
		vClickRelation.setVisibility(View.GONE);

		mFtAdapter = new FreeTimeDayLvAdaper(getActivity(), false);
		mPtAdapter = new PartnersAdapter(getActivity());

		fhlvFreeTimes.setAdapter(mFtAdapter);
		fhlvPartners.setAdapter(mPtAdapter);
		fhlvPartners.setOnItemClickListener(this);

		ivPhoto.setOnClickListener(this);
		
		mPgDialog = new ProgressDialog(getActivity());

		return mRootManager.getRootView();
	}

	/**
	 * Handles the relation area, the title-bar back button and the photo.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_user_info_relation: // 关系
			// A guest is sent to login with REQ_LOGIN, and onActivityResult reloads the profile
			// when that succeeds.
			if (!mAccountManager.checkLogin()) {
				AccountsActivity.showLogin(getActivity(), REQ_LOGIN);
			} else {
				switch (mUserType) {
				case PARTNER:
					// When relationStatus is 2 the click does nothing here; the label was set to
					// the chat text on load.
					if (mUserInfo.relationStatus != 2) {
						final EditText et = new EditText(getActivity());
						et.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						et.setLines(5);
						et.setHint(R.string.ppc_user_info_msg_hint);
						et.setGravity(Gravity.START);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(R.string.ppc_user_info_msg_title);
						builder.setView(et);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.ppc_user_info_send,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String msg = et.getEditableText()
												.toString();
										// An empty message only shows a warning; the dialog still
										// closes because AlertDialog buttons dismiss it, and
										// nothing is sent.
										if (TextUtils.isEmpty(msg)) {
											Toasty.warning(
													getActivity(),
													getString(R.string.ppc_user_info_msg_null_tips),
													Toast.LENGTH_SHORT, true).show();
										} else {
											mPgDialog.setMessage(getString(R.string.ppc_user_info_send_doing));
											mPgDialog.show();
											// 发送请求
											final Map<String, String> params = new HashMap<String, String>();
											// The partner request uses the keys reqid and reqmsg,
											// while the tutor request below uses id.
											params.put("reqid", id);
											params.put("reqmsg", msg);

											// The api path here must equal the case label in
											// RelationApiListener.onComplete, or the reply is
											// ignored.
											mApiClient.invoke(
													"app/partner/add.json",
													params, ApiStatus.class,
													new RelationApiListener());
										}
									}
								});
						builder.setNegativeButton(R.string.ppc_comm_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.show();
					}
					break;
				case TUTOR:
					// 联系家教
					mPgDialog.setMessage(getString(R.string.ppc_user_info_contact_doing));
					mPgDialog.show();
					// 发送请求
					final Map<String, String> params = new HashMap<String, String>();
					params.put("id", id);

					mApiClient.invoke("app/tutoring/contact.json", params,
							ApiStatus.class, new RelationApiListener());
					break;
				}
			}
			break;

		case R.id.lay_title_bar_back: // 返回按钮
			finish();
			break;

		case R.id.iv_user_info_main: // 查看图片
			boolean isNoPic=true; //无图片
			if(isNoPic){
				CoursesActivity.showCourseInfo(getActivity(), null);
			}else{
			final Dialog fullDialog = new Dialog(getActivity(),
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// 获取图片
			ivPhoto.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(ivPhoto.getDrawingCache());
			ivPhoto.setDrawingCacheEnabled(false);
			// 新建imageview 当窗体显示
			ImageView iView = new ImageView(getActivity());
			iView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			iView.setImageBitmap(bitmap);

			fullDialog.setContentView(iView);
			fullDialog.show();

			// 窗体点击关闭
			iView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fullDialog.dismiss();
				}
			});
			}
			break;
		}
	}

	/**
	 * Only REQ_LOGIN is handled here; other request codes go to the base class, and a cancelled
	 * login changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_LOGIN:
			switch (resultCode) {
			case Activity.RESULT_OK: // 登录成功
				if (mUserType == UserType.PARTNER) { // 只有结伴才可以获取用户相关性
					// 重新请求相关性
					vClickRelation.setEnabled(false);
					// 重新请求信息
					final Map<String, String> params = new HashMap<String, String>();
					params.put("targetId", id);

					mApiClient.invoke("app/userinfo.json", params,
							UserInfo.class, new UserInfoApiListener());
				}
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Dismisses any showing progress dialog before the base class handles the failure, so a failed
	 * request never leaves the spinner open.
	 */
	@Override
	public void onException(String api, Exception e) {
		if (mPgDialog.isShowing()) {
			mPgDialog.dismiss();
		}
		super.onException(api, e);
	}

	@Override
	public void onApiError(String api, ApiError error) {
		if (mPgDialog.isShowing()) {
			mPgDialog.dismiss();
		}
		super.onApiError(api, error);
	}

	/**
	 * The grid adapter's items are cast to UserInfo.PartnerShow; the parameter id shadows the
	 * field, so item.id is the user that gets opened.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserInfo.PartnerShow item = (UserInfo.PartnerShow) parent.getAdapter().getItem(position);
		// 显示用户
		UserInfoActivity.show(getActivity(), item.id, 1);
	}

	/**
	 * 用户信息请求
	 * 
	 */
	private class UserInfoApiListener implements
			ApiCompleteListener<UserInfo> {

		/**
		 * Returns early if the fragment is detached, because getString and the views need an
		 * attached fragment.
		 */
		@Override
		public void onComplete(String api, UserInfo data) {
			// The page may have been left while the request ran.
			if (!isAdded()) return;
			// Kept for onClick and RelationApiListener, which read and update relationStatus.
			mUserInfo = data;
			// 显示图片
			ImageLoader.getInstance().displayImage(data.faceFile, ivPhoto);
			// 昵称
			tvNickName.setText(data.nickname);
			// 个性签名
			tvUserNote.setText(data.note);
			// 家教描述
			tvTutorNote.setText(data.tutor.tutorNote);
			// 空闲时间
			mFtAdapter.setData(mUserInfo.freeTime);
			mFtAdapter.notifyDataSetChanged();

			// 是否开启结伴 显示结伴伙伴
			if (mUserInfo.openPartner.equals(String.valueOf(1))) { // 开启
				mPtAdapter.setData(mUserInfo.partners);
				mPtAdapter.notifyDataSetChanged();
			}

			vClickRelation.setVisibility(View.VISIBLE);
			
			// 如果是结伴伙伴 设置相关性
			vClickRelation.setEnabled(true);
			if ((mUserType == UserType.PARTNER) && (data.relationStatus == 1)) {
				vClickRelation.setEnabled(false);
				tvRelation.setText(R.string.ppc_user_info_adding);
				vClickRelation.setBackgroundColor(Color.RED);
			} else if ((mUserType == UserType.PARTNER)
					&& (data.relationStatus == 2)) {
				tvRelation.setText(R.string.ppc_user_info_chat);
			}

			// 判断是否为当前登录用户
			if (AccountManager.getInstance(getActivity()).getAccount().id
					.equals(mUserInfo.id)) {
				tvRelation.setVisibility(View.GONE);
				vClickRelation.setVisibility(View.GONE);
			}

			// 隐藏用户签名
			if (TextUtils.isEmpty(data.note)) {
				tvUserNote.setVisibility(View.GONE);
			} else {
				tvUserNote.setVisibility(View.VISIBLE);
			}

			// 隐藏结伴
			if (data.partners.size() < 1) {
				tvPartners.setVisibility(View.GONE);
			} else {
				tvPartners.setVisibility(View.VISIBLE);
			}

			// tutorStatus 0 hides every tutor view, 3 leaves their visibility untouched, and any
			// other value shows them, along with the free-time list and an icon after the name.
			switch (data.tutorStatus) {
			case 0:
				tvUserTeach.setVisibility(View.GONE);
				tvUserCost.setVisibility(View.GONE);
				tvTutorNoteHead.setVisibility(View.GONE);
				tvTutorNote.setVisibility(View.GONE);

				if (data.freeTime.list.size() < 1) {
					tvFreeTime.setVisibility(View.GONE);
				} else {
					tvFreeTime.setVisibility(View.VISIBLE);
				}

				break;
			case 3:
				break;
			default:
				tvUserTeach.setVisibility(View.VISIBLE);
				tvUserCost.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(data.tutor.tutorNote)) {
					tvTutorNoteHead.setVisibility(View.GONE);
					tvTutorNote.setVisibility(View.GONE);
				} else {
					tvTutorNoteHead.setVisibility(View.VISIBLE);
					tvTutorNote.setVisibility(View.VISIBLE);
				}

				if (data.freeTime.list.size() < 1) {
					tvFreeTime.setVisibility(View.GONE);
					fhlvFreeTimes.setVisibility(View.GONE);
				} else {
					tvFreeTime.setVisibility(View.VISIBLE);
					fhlvFreeTimes.setVisibility(View.VISIBLE);
				}

				tvUserBrowse.setText(getString(
						R.string.ppc_user_info_browses, data.userBrowse));
				tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ppc_user_ig, 0);

				break;
			}
			// Runs for every status, so the browse text is set even when the switch skipped it.
			tvUserBrowse.setText(getString(R.string.ppc_user_info_browses,
					data.userBrowse));
			// 异步对数据库查询信息显示
			final String secret = getString(R.string.ppc_comm_secret);
			// DB lookups run in doInBackground and the views are written in onPostExecute on the
			// UI thread.
			new AsyncTask<UserInfo, Integer, UserInfo>() {

				@Override
				protected UserInfo doInBackground(UserInfo... params) {
					UserInfo infoOld = params[0];
					// The clone receives the resolved names, while mUserInfo keeps the raw codes
					// that were returned.
					final UserInfo infoNew = infoOld.clone();

					// 性别
					infoNew.sex = (TextUtils.isEmpty(infoOld.sex)) ? secret
							: mDbUtils.getValue(infoOld.sex);
					infoNew.sex = (TextUtils.isEmpty(infoNew.sex)) ? secret
							: infoNew.sex;
					// 年龄
					infoNew.ages = (TextUtils.isEmpty(infoOld.ages)) ? secret
							: infoOld.ages;
					// 价格 /次
					infoNew.tutor.unite = TextUtils.isEmpty(infoOld.tutor.unite) ? "null/RMB"
							: mDbUtils.getValue(infoOld.tutor.unite);
					// 来自
					String[] froms = infoOld.from.split("-");
					infoNew.from = TextUtils.isEmpty(froms[0]) ? "" : mDbUtils
							.getCountry(froms[0]);
					// 使用
					infoNew.speak = lanNames(infoOld.speak);
					// 学习
					infoNew.learning = lanNames(infoOld.learning);
					// 教授
					infoNew.teach = lanNames(infoOld.teach);

					return infoNew;
				}

				// Checks isAdded again because the user may have left while the lookup ran.
				@Override
				protected void onPostExecute(UserInfo result) {
					// The page may have been left while the lookup ran.
					if (!isAdded()) return;
					// 显示详情
					tvUserInfo.setText(getString(R.string.ppc_user_info_detail,
							result.sex, result.ages));
					// 显示其他详情
					tvUserFrom.setText(getString(R.string.ppc_user_info_from,
							result.from));
					tvUserSpeak.setText(getString(
							R.string.ppc_user_info_speak, result.speak));
					tvUserLearn.setText(getString(
							R.string.ppc_user_info_learn, result.learning));
					tvUserTeach.setText(getString(
							R.string.ppc_user_info_teach, result.teach));
				}
			}.execute(data);
		}

		@Override
		public void onException(String api, Exception e) {
			UserInfoFragment.this.onException(api, e);
		}

		@Override
		public void onApiError(String api, ApiError error) {
			UserInfoFragment.this.onApiError(api, error);
		}

	}

	/**
	 * Names of the languages whose ids are joined by "-". Each non-empty segment is looked up and
	 * joined with spaces. "a-b" gives "A B" and "a--b" also gives "A B", while "-b" gives " B"
	 * with a leading space because i is 1.
	 */
	private String lanNames(String ids) {
		// An empty ids string splits into one empty segment, so the result is "".
		String[] lans = ids.split("-");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lans.length; i++) {
			if (!TextUtils.isEmpty(lans[i])) {
				if (i > 0) {
					sb.append(" ");
				}

				// Each non-empty segment is looked up with the same getValue used for sex and
				// price.
				sb.append(mDbUtils.getValue(lans[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * 请求相关 适用于结伴和家教
	 * 
	 */
	private class RelationApiListener implements
			ApiCompleteListener<ApiStatus> {

		/**
		 * Dismisses the progress dialog first, then branches on the api path passed back with the
		 * reply.
		 */
		@Override
		public void onComplete(String api, ApiStatus data) {
			if (mPgDialog.isShowing()) {
				mPgDialog.dismiss();
			}

			switch (api) {
			case "app/partner/add.json": // 添加伙伴请求
				// On success the local status becomes 1 and the area is shown as pending, the same
				// look a status of 1 gets on load.
				if (data.status == 1) { // 成功 设置状态
					mUserInfo.relationStatus = 1;
					vClickRelation.setEnabled(false);
					tvRelation.setText(R.string.ppc_user_info_adding);
					vClickRelation.setBackgroundColor(Color.RED);
				} else {
					Toasty.error(getActivity(),
							getString(R.string.ppc_comm_fail),
							Toast.LENGTH_SHORT,true).show();
				}
				break;

			case "app/tutoring/contact.json": // 联系家教
				// Only failure gives feedback; a successful contact just closes the progress
				// dialog.
				if (data.status != 1) {
					Toasty.error(getActivity(),
							getString(R.string.ppc_comm_fail),
							Toast.LENGTH_SHORT,true).show();
				}
				break;
			}
		}

		@Override
		public void onException(String api, Exception e) {
			UserInfoFragment.this.onException(api, e);
		}

		@Override
		public void onApiError(String api, ApiError error) {
			UserInfoFragment.this.onApiError(api, error);
		}

	}

	// ////////////////////////////////////////////////////////

	private ImageView ivPhoto; // 图片

	private TextView tvNickName; // 昵称
	private TextView tvUserInfo; // 个人信息
	private TextView tvUserFrom; // 国家
	private TextView tvUserSpeak; // 使用
	private TextView tvUserLearn; // 学习
	private TextView tvUserTeach; // 教授
	private TextView tvUserCost; // 价格
	private TextView tvUserBrowse; // 浏览情况
	private TextView tvUserNote; // 个性签名
	private TextView tvTutorNote; // 家教描述
	private TextView tvFreeTime; // 空闲时间
	private TextView tvPartners; // 结伴伙伴 tip
	private TextView tvRelation; // 相关 联系or添加
	private TextView tvTutorNoteHead; // 家教描述head

	private FixedHeightListView fhlvFreeTimes; // 空闲时间列表
	private FixedHeightGridView fhlvPartners; // 结伴

	/**
	 * Clickable row wrapping tvRelation; hidden until the profile loads and for the viewer's own
	 * profile.
	 */
	private View vClickRelation; // 相关

	private FreeTimeDayLvAdaper mFtAdapter;
	private PartnersAdapter mPtAdapter;

	/**
	 * Null until the first profile response arrives.
	 */
	private UserInfo mUserInfo;
	/**
	 * Shared by both request types and dismissed on completion, exception or api error.
	 */
	private ProgressDialog mPgDialog;

	/**
	 * Passed as a Serializable argument, and it decides the relation label and which request a
	 * click sends.
	 */
	enum UserType {
		PARTNER,
		TUTOR
	}

}
