/*
 * Settings screen that opens password change, the blacklist and cache clearing, toggles whether
 * the partner and tutor profiles are shown, and logs out. Two int flags mirror the switches (0
 * when checked, 1 when not). A switch change sets its flag and posts it as showP, and the stored
 * account flag changes only on success. When code sets the switches, their listeners are removed
 * first and re-added through setListner, so restoring state sends no request. Logout ends the
 * server session, then the chat session, and only then clears local data.
 */
package com.obdefen.ui.main.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.prirovio.partner.R;
import com.obdefen.Bean.FreeDate;
import com.obdefen.Bean.Lesoon;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.api.utils.ImagePathManager;
import com.obdefen.data.User;
import com.obdefen.data.UserList;
import com.obdefen.ui.base.BaseActivity;
import com.obdefen.ui.user.BlackTable.BlackListActivity;
import com.obdefen.util.DataCleanManager;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.UISwitchButton;
import com.roger.catloadinglibrary.CatLoadingView;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class SttingsActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mBlackLay;//黑名单界面的布局
	private ImageView mTitleLeft; 
	private ImageView mTitleRigth;
	private TextView mTitleCenter;
	private RelativeLayout mUpdatePwdLay;
	private RelativeLayout mClearcache;//清除缓存
	
	private ApiClient mApiClient;
	private AccountManager accountManager;
	private CatLoadingView mLoading;
	private TextView mCacheSizetv;//显示的缓存大小
	private RelativeLayout mOutLoginBtn;
	
	private RelativeLayout mIsPartnerLay;
	private RelativeLayout mIsTutorLay;
	private UISwitchButton openPartnerBtn;
	private UISwitchButton openTutorBtn;
	/**
	 * Value sent as showP for the partner switch: 0 while checked, 1 while unchecked. It is copied
	 * from the account's isPartnerShow in initView.
	 */
	private int isshowpartner=0;
	/**
	 * Same meaning for the tutor switch, copied from isTutorShow.
	 */
	private int isshowtutor=0;
	
	@Override
	protected boolean isUmengRecordActivity() {
		return true;
	}
	
	@Override
	protected void initContent() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sttings);
	}

	@Override
	protected void initData() {
		// Uses the title views that initView looks up, so initView must have run before this.
		mTitleLeft.setImageResource(R.drawable.fragment_chat);
		mTitleRigth.setVisibility(View.GONE);
		mTitleCenter.setText(R.string.sttings_text);
	}

	@Override
	protected void initView() {
		// This also runs on every onResume, so the views are looked up again and the switches are
		// reset from the stored account flags each time the screen comes back.
		mApiClient = ApiClient.getInstance(mContext);
		accountManager=AccountManager.getInstance(SttingsActivity.this);
		mLoading = new CatLoadingView();
		
		mTitleLeft = (ImageView) findViewById(R.id.title_left);
		mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
		mTitleCenter = (TextView) findViewById(R.id.title_center);
		mUpdatePwdLay = (RelativeLayout) findViewById(R.id.sttings_update_pwd_layout);
		mClearcache=(RelativeLayout) findViewById(R.id.sttings_clear_cache_layout);
		mOutLoginBtn = (RelativeLayout) findViewById(R.id.settings_outlogin_btn);
		mBlackLay = (RelativeLayout)findViewById(R.id.sttings_black_table_layout);//获取黑名单的布局
		mIsPartnerLay=(RelativeLayout)findViewById(R.id.sttings_open_partner_layout);
		mIsTutorLay=(RelativeLayout)findViewById(R.id.sttings_open_tutor_layout);
		openPartnerBtn = (UISwitchButton)findViewById(R.id.sttings_open_partner);
		openTutorBtn=(UISwitchButton)findViewById(R.id.sttings_open_tutor);
		mCacheSizetv=(TextView)findViewById(R.id.sttings_clear_cache_size_text);
		// When logged out, the partner, tutor and blacklist rows are hidden. Tutor status 3 shows
		// the tutor row; other statuses leave it as the layout has it.
		if(!AccountManager.getInstance(SttingsActivity.this).checkLogin()){
			mIsPartnerLay.setVisibility(View.GONE);
			mIsTutorLay.setVisibility(View.GONE);
			mBlackLay.setVisibility(View.GONE);
		}
		else if (AccountManager.getInstance(SttingsActivity.this).getAccount().tutorStatus == 3) {
			mIsTutorLay.setVisibility(View.VISIBLE);
		}
		// Listeners are cleared before setChecked so that loading the stored state does not call
		// the setShow endpoints; setListner adds them back.
		openPartnerBtn.setOnCheckedChangeListener(null);
		openTutorBtn.setOnCheckedChangeListener(null);
		// A stored 0 means checked; any other value is treated as 1 and left unchecked.
		if(AccountManager.getInstance(this).getAccount().isPartnerShow==0){
			openPartnerBtn.setChecked(true);
			isshowpartner=0;
		}else{
			isshowpartner=1;
			openPartnerBtn.setChecked(false);
		}
		if(AccountManager.getInstance(this).getAccount().isTutorShow==0){
			isshowtutor=0;
			openTutorBtn.setChecked(true);
		}else{
			isshowtutor=1;
			openTutorBtn.setChecked(false);
		}
		
		setListner();
		
		if (!AccountManager.getInstance(SttingsActivity.this).checkLogin()) {
			mOutLoginBtn.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Also called from restoreShowSwitches, so it runs more than once; each call replaces the
	 * listeners already set.
	 */
	private void setListner() {
		mTitleLeft.setOnClickListener(this);
		mUpdatePwdLay.setOnClickListener(this);
		mOutLoginBtn.setOnClickListener(this);
		mClearcache.setOnClickListener(this);
		mBlackLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccountManager.getInstance(SttingsActivity.this).checkLogin()) {
					startActivity(new Intent().setClass(SttingsActivity.this,BlackListActivity.class));
				}else{
					Toasty.warning(SttingsActivity.this, SttingsActivity.this.getString(R.string.ppc_toast_no_login_in), Toast.LENGTH_SHORT, true).show();
				}
			}
		});
		openPartnerBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The flag is set before the request, which reads it for showP. For example,
				// checking the switch sends showP=0.
				if(isChecked){
					isshowpartner=0;
					requestOpenPartner();
				}else{
					isshowpartner=1;
					requestOpenPartner();
				}
			}
		});
		openTutorBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isshowtutor=0;
					requestOpenTutor();
				}else{
					isshowtutor=1;
					requestOpenTutor();
				}
			}
		});
	}
	
	/**
	 * Sends loginId and showP to the partner setShow endpoint. The local flag is updated only on
	 * success. On an error or exception the switches are set back from the stored flags.
	 */
	private void requestOpenPartner() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", AccountManager.getInstance(mContext).getAccount().id);
		params.put("showP",String.valueOf(isshowpartner));
		mApiClient.invoke("app/partner/setShow.json", params, UserList.class,
				new ApiCompleteListener<UserList>() {
					@Override
					public void onException(String api, Exception e) {
						restoreShowSwitches();
					}

					@Override
					public void onApiError(String api, ApiError error) {
						restoreShowSwitches();
					}

					@Override
					public void onComplete(String api, UserList data) {
						// The stored flag follows the value that was sent, so later resets in
						// initView or restoreShowSwitches read it back.
						if(isshowpartner==0){
							PublicUtil.showToast(mContext,"Open");
							accountManager.updateisPartnerShow(0);
						}else{
							PublicUtil.showToast(mContext,"Close");
							accountManager.updateisPartnerShow(1);
						}
					}
				});
	}
	/**
	 * Resets both switches from the stored account flags, not only the one whose request failed.
	 * Listeners are detached around setChecked so the reset sends no new request. For example, a
	 * stored isTutorShow of 2 gives isshowtutor 1 and an unchecked switch.
	 */
	private void restoreShowSwitches() {
		openPartnerBtn.setOnCheckedChangeListener(null);
		openTutorBtn.setOnCheckedChangeListener(null);
		isshowpartner = accountManager.getAccount().isPartnerShow == 0 ? 0 : 1;
		isshowtutor = accountManager.getAccount().isTutorShow == 0 ? 0 : 1;
		openPartnerBtn.setChecked(isshowpartner == 0);
		openTutorBtn.setChecked(isshowtutor == 0);
		setListner();
	}
	/**
	 * Same flow as requestOpenPartner against the tutor endpoint. It still uses the parameter name
	 * showP and saves the result to isTutorShow.
	 */
	private void requestOpenTutor() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", AccountManager.getInstance(mContext).getAccount().id);
		params.put("showP",String.valueOf(isshowtutor));
		mApiClient.invoke("app/tutor/setShow.json", params, UserList.class,
				new ApiCompleteListener<UserList>() {
					@Override
					public void onException(String api, Exception e) {
						restoreShowSwitches();
					}

					@Override
					public void onApiError(String api, ApiError error) {
						restoreShowSwitches();
					}

					@Override
					public void onComplete(String api, UserList data) {
						if(isshowtutor==0){
							PublicUtil.showToast(mContext,"Open");
							accountManager.updateisTutorShow(0);
						}else{
							PublicUtil.showToast(mContext,"Close");
							accountManager.updateisTutorShow(1);
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.sttings_update_pwd_layout:
			// Password change needs a logged-in account; otherwise only a warning toast shows.
			if (AccountManager.getInstance(SttingsActivity.this).checkLogin()) {
				startActivity(new Intent().setClass(mContext,UpdatePwdActivity.class));
			}else{
				Toasty.warning(SttingsActivity.this, SttingsActivity.this.getString(R.string.ppc_toast_no_login_in), Toast.LENGTH_SHORT, true).show();
			}
			break;
		case R.id.settings_outlogin_btn:
			if (AccountManager.getInstance(SttingsActivity.this).checkLogin()) {
				outLoginApi();
			}else{
				Toasty.warning(SttingsActivity.this, SttingsActivity.this.getString(R.string.ppc_toast_no_login_in), Toast.LENGTH_SHORT, true).show();
			}
			break;
		case R.id.sttings_clear_cache_layout://清除缓存
			// The cache is cleared only after the user confirms in this dialog.
			AlertDialog.Builder builder=new AlertDialog.Builder(SttingsActivity.this);
			builder.setTitle(R.string.settings_clear_cache_hint);
			builder.setMessage(R.string.settings_clear_cache_msg);
			builder.setIcon(R.drawable.ic_launcher);
			
			builder.setPositiveButton(R.string.settings_clear_cache_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After clearing, the size is measured again and shown. If measuring fails,
					// the error is only printed and the old text stays.
					DataCleanManager.clearAllCache(SttingsActivity.this);
					try {
						String curCacheSize=DataCleanManager.getTotalCacheSize(SttingsActivity.this);
						mCacheSizetv.setText(curCacheSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.settings_clear_cache_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}

	
	/**
	 * The loading view covers the whole chain, and each end of the chain dismisses it. A server
	 * error or exception, or a chat logout error, leaves the local login in place.
	 */
	private void outLoginApi() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", AccountManager.getInstance(mContext).getAccount().id);

		mLoading.show(getSupportFragmentManager(), "");

		mApiClient.invoke("app/usercenter/loginout.json", params,
				User.class, new ApiCompleteListener<User>() {
					@Override
					public void onException(String api, Exception e) {
						mLoading.dismiss();
					}

					@Override
					public void onApiError(String api, ApiError error) {
						mLoading.dismiss();
					}

					@Override
					public void onComplete(String api, User data) {
						// The chat session is closed only after the server has accepted the
						// logout.
						EMChatManager.getInstance().logout(new EMCallBack() { 
							@Override 
						 
				        public void onSuccess() {
							// The UI and local-data steps are posted with runOnUiThread so they
							// run on the main thread, whatever thread the callback arrives on.
							SttingsActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Local state is cleared last: login info, saved image paths,
									// and every Lesoon and FreeDate row through LitePal. Then the
									// screen closes.
									AccountManager.getInstance(mContext)
											.clearLoginInfo();
									ImagePathManager.getInstance(mContext).clear();
									DataSupport.deleteAll(Lesoon.class);
									DataSupport.deleteAll(FreeDate.class);
									PublicUtil
											.showToast(
													mContext,
													getString(R.string.ppc_public_outlogin_scuccse));
									mLoading.dismiss();
									finish();
								}
							});
						}

						@Override
						public void onProgress(int arg0, String arg1) {

						}

						@Override
						public void onError(int arg0, String arg1) {
							SttingsActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mLoading.dismiss();
								}
							});
						}
					});

			}
        });
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (!PublicUtil.isConn(this)) {
			PublicUtil.showToast(this,
					getString(R.string.ppc_conection_wrong));
		}
		// initData and initView run again on every resume, then the cache size is measured. If
		// measuring fails, the error is only printed.
		initData();
		initView();
		try {
			String curCacheSize=DataCleanManager.getTotalCacheSize(SttingsActivity.this);
			mCacheSizetv.setText(curCacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
