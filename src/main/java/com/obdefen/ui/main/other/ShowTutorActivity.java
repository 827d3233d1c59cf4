/*
 * Shows the signed-in user's tutor profile (teaching subjects, hourly cost, note and free-time
 * list) and a button whose label and enabled state follow the account's tutorStatus. onCreate sets
 * the button from the stored status, then fetches the profile from app/usercenter/userinfo.json;
 * onRestart repeats the fetch without a dialog. Each reply is kept in mUserInfo and its status is
 * written back through AccountManager. An AsyncTask maps the teach and unit codes through DBUtils
 * before the text views are filled on the UI thread.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.UserInfo;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.fragment.FreeTimeDayLvAdaper;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.FixedHeightListView;

import java.util.HashMap;
import java.util.Map;

public class ShowTutorActivity extends Activity implements View.OnClickListener {

	private FixedHeightListView fhlvFreeTimes;
	private FreeTimeDayLvAdaper mFtAdapter;
	private TextView tvTeach;//授课
	private TextView tvCost;//费用
	private TextView tvTutorNote;//备注

	/**
	 * Last profile returned by the server; it stays null until a load completes, and both buttons
	 * in onClick send it as the "tutorInfo" extra.
	 */
	private UserInfo mUserInfo;
	private ProgressDialog mPgDialog;
	private ApiClient mApiClient;
	/**
	 * Turns the teaching and unit codes into display text; used only inside the background tasks.
	 */
	private DBUtils mDbUtils;
	private ImageView mTitleLeft;
	private ImageView mTitleRigth;
	private TextView mTitleCenter;

	private Button btnBecome;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_tutor_info);

		mPgDialog = new ProgressDialog(this);
		mPgDialog.setCanceledOnTouchOutside(false);//设置点击屏幕不取消u
		mApiClient = ApiClient.getInstance(this);
		mDbUtils = DBUtils.getInstance(getApplicationContext());

		mTitleLeft = (ImageView) findViewById(R.id.title_left);
		mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
		mTitleCenter = (TextView) findViewById(R.id.title_center);
		mTitleLeft.setImageResource(R.drawable.fragment_chat);
		mTitleRigth.setVisibility(View.VISIBLE);
		mTitleCenter.setText(getString(R.string.ppc_become_tutor_status_2));

		tvTeach = (TextView) findViewById(R.id.ppc_show_tutor_teach_text);
		tvCost = (TextView) findViewById(R.id.ppc_show_tutor_cost_text);
		tvTutorNote = (TextView) findViewById(R.id.ppc_show_tutor_info_note);

		fhlvFreeTimes = (FixedHeightListView) findViewById(R.id.fhlv_show_tutor_time_main);
		mFtAdapter = new FreeTimeDayLvAdaper(this, false);
		fhlvFreeTimes.setAdapter(mFtAdapter);
		btnBecome=(Button)findViewById(R.id.ppc_show_become_tutor_btn);
		// The stored status is applied before the network reply. 2 and 3 lock the button with
		// their own labels, 4 shows a failure toast and re-enables it, and any other value keeps
		// the layout's default.
		if(AccountManager.getInstance(this).getAccount().tutorStatus==2){
			btnBecome.setText(R.string.ppc_become_tutoring_text);
			btnBecome.setBackgroundResource(R.drawable.ppc_complete_submit);
			btnBecome.setEnabled(false);
		}else if(AccountManager.getInstance(this).getAccount().tutorStatus==3){
			btnBecome.setText(R.string.ppc_become_tutored_text);
			btnBecome.setBackgroundResource(R.drawable.ppc_complete_submit);
			btnBecome.setEnabled(false);
		}else if(AccountManager.getInstance(this).getAccount().tutorStatus==4){
			PublicUtil.showToast(this,getString(R.string.ppc_become_tutor_fail));
			btnBecome.setText(R.string.ppc_become_tutor_to_make);
			btnBecome.setEnabled(true);
		}

		mTitleLeft.setOnClickListener(this);
		mTitleRigth.setOnClickListener(this);
		btnBecome.setOnClickListener(this);

		// The dialog cannot be dismissed by a touch outside it, so it stays until one of the three
		// callbacks below closes it.
		mPgDialog.setMessage(getString(R.string.ppc_laoding));
		mPgDialog.show();

		// The profile is looked up by the account id alone.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId",AccountManager.getInstance(ShowTutorActivity.this).getAccount().id);
		
		mApiClient.invoke("app/usercenter/userinfo.json",params, UserInfo.class,new ApiCompleteListener<UserInfo>() {
			@Override
			public void onException(String api, Exception e) {
				// Errors and exceptions only close the dialog; the fields keep their layout
				// defaults.
				if (mPgDialog.isShowing()) {
					mPgDialog.dismiss();
				}
			}

			@Override
			public void onApiError(String api, ApiError error) {
				if (mPgDialog.isShowing()) {
					mPgDialog.dismiss();
				}
			}

			@Override
			public void onComplete(String api, UserInfo data) {
				if (mPgDialog.isShowing()) {
					mPgDialog.dismiss();
				}
				mUserInfo = data;
				// The note is set at once, while teach and cost wait for the background task.
				tvTutorNote.setText(data.tutor.tutorNote);
				// Resolves the unit and teaching codes to display text off the UI thread
				new AsyncTask<UserInfo, Integer, UserInfo>() {

					@Override
					protected UserInfo doInBackground(UserInfo... params) {
						// Codes are read from the original, and the resolved text is written to
						// the clone that is returned.
						UserInfo infoOld = params[0];
						UserInfo infoNew = infoOld.clone();

						// teach holds codes joined by "-". For example, "1-2" splits to ["1","2"]
						// and becomes getValue("1") + " " + getValue("2"). Empty pieces get no
						// lookup.
						String[] teachs = infoOld.teach.split("-");
						StringBuilder sbTeach = new StringBuilder();
						// An empty unit code becomes "null/RMB" instead of a lookup.
						infoNew.tutor.unite = TextUtils.isEmpty(infoOld.tutor.unite) ? "null/RMB" : mDbUtils.getValue(infoOld.tutor.unite);
						for (int i = 0; i < teachs.length; i++) {
							if (!TextUtils.isEmpty(teachs[i])) {
								if (i > 0) {
									sbTeach.append(" ");
								}
								sbTeach.append(mDbUtils.getValue(teachs[i]));
							}
						}
						infoNew.teach = sbTeach.toString();
						return infoNew;
					}

					protected void onPostExecute(UserInfo result) {
						tvTeach.setText(result.teach);
						// onPostExecute runs on the UI thread, so the views can be set here. For
						// example, cost 50 with unit text U shows "50U/h".
						tvCost.setText(result.cost + result.tutor.unite + "/h");

					}

				}.execute(data);

				// This runs right after the task is started, not after it ends. The reply's status
				// is stored first, so the checks below read the fresh value; in this handler only
				// 2 and 3 change the button.
				AccountManager.getInstance(ShowTutorActivity.this).updateTutorStatus(data.tutorStatus);
				if(AccountManager.getInstance(ShowTutorActivity.this).getAccount().tutorStatus==2){
					btnBecome.setText(R.string.ppc_become_tutoring_text);
					btnBecome.setBackgroundResource(R.drawable.ppc_complete_submit);
					btnBecome.setEnabled(false);
				}else if(AccountManager.getInstance(ShowTutorActivity.this).getAccount().tutorStatus==3){
					btnBecome.setText(R.string.ppc_become_tutored_text);
					btnBecome.setBackgroundResource(R.drawable.ppc_complete_submit);
					btnBecome.setEnabled(false);
				}
				// Free times come straight from the reply, with no code lookup.
				mFtAdapter.setData(mUserInfo.freeTime);
				mFtAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reloads the profile without a progress dialog, and errors are ignored. The button branches
	 * read the stored account status, which this path first updates from the response. An empty
	 * unit shows "NULL/RMB" here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId",AccountManager.getInstance(ShowTutorActivity.this).getAccount().id);
		mApiClient.invoke("app/usercenter/userinfo.json",params, UserInfo.class,new ApiCompleteListener<UserInfo>() {
			
			@Override
			public void onException(String api, Exception e) {
				
			}
			
			@Override
			public void onComplete(String api, UserInfo data) {
				mUserInfo = data;
				AccountManager.getInstance(ShowTutorActivity.this).updateTutorStatus(data.tutorStatus);
				tvTutorNote.setText(data.tutor.tutorNote);
				// Same lookup as in onCreate except for the text used for an empty unit.
				new AsyncTask<UserInfo, Integer, UserInfo>() {

					@Override
					protected UserInfo doInBackground(UserInfo... params) {
						UserInfo infoOld = params[0];
						UserInfo infoNew = infoOld.clone();

						infoNew.tutor.unite = TextUtils.isEmpty(infoOld.tutor.unite) ? "NULL/RMB" : mDbUtils.getValue(infoOld.tutor.unite);
						String[] teachs = infoOld.teach.split("-");
						StringBuilder sbTeach = new StringBuilder();
						for (int i = 0; i < teachs.length; i++) {
							if (!TextUtils.isEmpty(teachs[i])) {
								if (i > 0) {
									sbTeach.append(" ");
								}
								sbTeach.append(mDbUtils.getValue(teachs[i]));
							}
						}
						infoNew.teach = sbTeach.toString();
						return infoNew;
					}

					protected void onPostExecute(UserInfo result) {
						tvTeach.setText(result.teach);
						tvCost.setText(result.cost + result.tutor.unite + "/h");
						
					}
					
				}.execute(data);

				
				if(AccountManager.getInstance(ShowTutorActivity.this).getAccount().tutorStatus==2){
					btnBecome.setText(R.string.ppc_become_tutoring_text);
					btnBecome.setBackgroundResource(R.drawable.ppc_complete_submit);
					btnBecome.setEnabled(false);
				}else if(AccountManager.getInstance(ShowTutorActivity.this).getAccount().tutorStatus==3){
					btnBecome.setText(R.string.ppc_become_tutored_text);
					btnBecome.setBackgroundResource(R.drawable.ppc_complete_submit);
					btnBecome.setEnabled(false);
				}else if(AccountManager.getInstance(ShowTutorActivity.this).getAccount().tutorStatus==4){
					PublicUtil.showToast(ShowTutorActivity.this,getString(R.string.ppc_become_tutor_fail));
					btnBecome.setText(R.string.ppc_become_tutor_to_make);
					btnBecome.setEnabled(true);
				}
				mFtAdapter.setData(mUserInfo.freeTime);
				mFtAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onApiError(String api, ApiError error) {
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ppc_show_become_tutor_btn:
			// Started for a result with request code 0. When this screen returns from being
			// stopped, onRestart reloads the profile.
			Intent mIntent=new Intent(this, TestActivity.class);
			mIntent.putExtra("tutorInfo", mUserInfo);
			startActivityForResult(mIntent, 0);
			break;
		case R.id.title_rigth:
			// Opened with startActivity, so no result comes back; any refresh comes from
			// onRestart.
			Intent intent = new Intent(this, BeComeTutorActivity.class);
			intent.putExtra("tutorInfo", mUserInfo);
			startActivity(intent);
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only warns when there is no connection; the loads in onCreate and onRestart still run.
		if (!PublicUtil.isConn(this)) {
			PublicUtil.showToast(this,
					getString(R.string.ppc_conection_wrong));
		}
	}

}
