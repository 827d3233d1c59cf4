/*
 * A feedback form with an optional contact field and a required message, sent to
 * app/feedback.json. BaseActivity's hooks set things up: initContent sets the window and layout,
 * initView binds the views, and initData fills the title bar with views that initView assigned. A
 * submit shows a progress dialog. A completed response shows a success or failure toast and closes
 * the screen. An exception or API error closes only the dialog and passes the error to the base
 * class handlers.
 */
package com.obdefen.ui.main.other;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Opinon;
import com.obdefen.ui.base.BaseActivity;
import com.obdefen.util.PublicUtil;

import java.util.HashMap;
import java.util.Map;

/****
 * 意見返還
 */

public class OpinionBackActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mPhone;
	private EditText mOpinionEdit;
	private Button mOpinionBtn;
	private ProgressDialog mDialog;
	private ApiClient mApiClient;

	private ImageView mTitleLeft;
	private ImageView mTitleRigth;
	private TextView mTitleCenter;
	private String tvPhone;
	private String tvOpinion;
	/**
	 * The no-title feature is requested before setContentView, because Android window features
	 * must be requested before content is added.
	 */
	@Override
	protected void initContent() {
		// 标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 主布局
		setContentView(R.layout.activity_opinion_back);

		mApiClient = ApiClient.getInstance(mContext);
	}

	@Override
	protected boolean isUmengRecordActivity() {
		return true;
	}

	@Override
	protected void initData() {
		// Uses the title views that initView assigns, so it must run after initView.
		mTitleLeft.setImageResource(R.drawable.fragment_chat);
		mTitleRigth.setVisibility(View.GONE);
		mTitleCenter.setText(R.string.ppc_about_opinion_title);

	}

	@Override
	protected void initView() {
		// Touches outside the dialog can't close it, so it stays up until a callback dismisses it.
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mTitleLeft = (ImageView) findViewById(R.id.title_left);
		mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
		mTitleCenter = (TextView) findViewById(R.id.title_center);
		mPhone = (EditText) findViewById(R.id.ppc_opinion_phone);
		mOpinionEdit = (EditText) findViewById(R.id.ppc_opinion_edit);
		mOpinionBtn = (Button) findViewById(R.id.ppc_opinion_btn);

		mOpinionBtn.setOnClickListener(this);
		mTitleLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ppc_opinion_btn:
			tvPhone = mPhone.getText().toString();
			tvOpinion = mOpinionEdit.getText().toString();
			// An empty message shows a toast and sends nothing; the contact field may stay empty.
			if (TextUtils.isEmpty(tvOpinion)) {
				PublicUtil.showToast(mContext,
						getString(R.string.ppc_opinion_info_not_null));
				return;
			}
			mDialog.setMessage(getString(R.string.ppc_dialog_opinion));
			mDialog.show();
			
			Map<String, String> params = new HashMap<String, String>();
			// The "snname" parameter is sent only when the contact field has text; "content" is
			// always sent.
			if(!TextUtils.isEmpty(tvPhone)){
				params.put("snname", tvPhone);
			}
			params.put("content", tvOpinion);
			mApiClient.invoke("app/feedback.json", params,
					Opinon.class, new ApiCompleteListener<Opinon>() {
						@Override
						public void onComplete(String api, Opinon data) {
							// Only a status of "1" counts as success; any other value shows the
							// failure toast, and the screen closes either way.
							if (data.status.equals(String.valueOf(1))) {
								PublicUtil.showToast(mContext,getString(R.string.ppc_opinion_info_success));
							} else {
								PublicUtil.showToast(mContext,getString(R.string.ppc_opinion_info_fail));
							}
							finish();

							if (mDialog.isShowing())
								mDialog.dismiss();

						}

						@Override
						public void onException(String api, Exception e) {
							// On failure the screen stays open with the user's text, so the form
							// can be sent again.
							mDialog.dismiss();
							OpinionBackActivity.this.onException(api, e);
						}

						@Override
						public void onApiError(String api, ApiError error) {
							mDialog.dismiss();
							OpinionBackActivity.this.onApiError(api, error);
						}
					});
			break;
		case R.id.title_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断网络状态
		if (!PublicUtil.isConn(this)) {
			// The connectivity check only warns with a toast on each resume; it does not disable
			// the submit button.
			PublicUtil.showToast(this,
					this.getString(R.string.ppc_conection_wrong));
		}
	}
}
