/*
 * Lets a user edit tutor details (teaching languages, price, currency unit, note and weekly free
 * times), starting from the UserInfo passed in the launching Intent under "tutorInfo". onCreate
 * fills the form from that object, then a background task turns the dash-separated language ids in
 * teach into display values through DBUtils. Picker screens opened from onClick report back to
 * onActivityResult, which stores the picked Language or Currency, or adds a free time to the
 * freeTime data the list shows. Submitting validates the form, posts the fields to
 * app/tutoring/update.json and closes the page on success.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.FreeTime;
import com.obdefen.data.UserInfo;
import com.obdefen.db.DBUtils;
import com.obdefen.db.data.Currency;
import com.obdefen.db.data.Language;
import com.obdefen.ui.fragment.FreeTimeDayLvAdaper;
import com.obdefen.ui.select.SelectActivity;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.FixedHeightListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 成为导师的页面
 */
public class BeComeTutorActivity extends Activity implements View.OnClickListener, FreeTimeDayLvAdaper.OnDeleteListener {

	private TextView tvLanguage1;
	private TextView tvLanguage2;
	private TextView tvCost;

	/**
	 * Source of every fallback value at submit time; its freeTime object is handed to mFtAdapter
	 * and is later changed in place, followed only by notifyDataSetChanged.
	 */
	private UserInfo mTutorInfo;

	/**
	 * 第一种分类
	 */
	public final static int PAGE_TYPE_ONE = 1;
	/**
	 * 第二种分类
	 */
	public final static int PAGE_TYPE_TWO = 2;

	private TextView tvAddTime;
	private ImageView mTitleLeft;
	private ImageView mTitleRigth;
	private TextView mTitleCenter;
	private FixedHeightListView fhlvFreeTimes;
	private EditText mMoneyEdit;
	private EditText mNoteEdit;
	private Button mBecomBtn;
	private ProgressDialog pDialog;
	/**
	 * Shown while the update request runs; each API callback dismisses it.
	 */
	private ProgressDialog mPgDialog;
	private DBUtils mDbUtils;
	private ApiClient mApiClient;
	/**
	 * Set only by picker results; while null, submit falls back to the values held in mTutorInfo.
	 */
	private Currency currency;
	private Language language1;
	private Language language2;

	private String language1Str;
	private String language2Str;
	private String costStr;
	private String moneyStr;
	private String noteStr;

	private FreeTimeDayLvAdaper mFtAdapter;

	@Override
	protected void onResume() {
		super.onResume();
		// Only warns about a missing connection; the page stays usable.
		if (!PublicUtil.isConn(this)) {
			PublicUtil.showToast(BeComeTutorActivity.this, getString(R.string.ppc_conection_wrong));
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the adapter setup below, which uses mTutorInfo.freeTime.
		mTutorInfo = getIntent().getParcelableExtra("tutorInfo");
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_become_tutor_text);
		mApiClient = ApiClient.getInstance(this);
		mDbUtils = DBUtils.getInstance(getApplicationContext());
		pDialog = new ProgressDialog(this);
		pDialog.setCanceledOnTouchOutside(false);
		mTitleLeft = (ImageView) findViewById(R.id.title_left);
		mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
		mTitleCenter = (TextView) findViewById(R.id.title_center);
		mTitleLeft.setImageResource(R.drawable.fragment_chat);
		mTitleRigth.setVisibility(View.GONE);
		mTitleCenter.setText(R.string.ppc_become_tutor_status_2);
		mPgDialog = new ProgressDialog(this);
		mPgDialog.setCanceledOnTouchOutside(false);
		mMoneyEdit = (EditText) findViewById(R.id.become_tutor_money_edit);
		mNoteEdit = (EditText) findViewById(R.id.become_tutor_lear_text);
		tvCost = (TextView) findViewById(R.id.become_tutor_money_kinds_edit);
		mBecomBtn = (Button) findViewById(R.id.become_tutor_btn_ziliao);
		tvLanguage1 = (TextView) findViewById(R.id.become_tutor_language1);
		tvLanguage2 = (TextView) findViewById(R.id.become_tutor_language2);
		tvAddTime = (TextView) findViewById(R.id.become_tutor_add_time);
		fhlvFreeTimes = (FixedHeightListView) findViewById(R.id.become_tutor_free_times);
		mFtAdapter = new FreeTimeDayLvAdaper(this, true);
		mFtAdapter.setOnDeleteListener(this);
		mFtAdapter.setData(mTutorInfo.freeTime);
		mFtAdapter.notifyDataSetChanged();
		fhlvFreeTimes.setAdapter(mFtAdapter);

		if (!TextUtils.isEmpty(mTutorInfo.toString()) || mTutorInfo != null) {
			// Shows the raw teach text until the background task below replaces it with looked-up
			// names.
			tvLanguage1.setText(mTutorInfo.teach);
			mMoneyEdit.setText(mTutorInfo.cost);
			tvCost.setText(mTutorInfo.tutor.unite);
			mNoteEdit.setText(mTutorInfo.tutor.tutorNote);
			mFtAdapter.setData(mTutorInfo.freeTime);
			mFtAdapter.notifyDataSetChanged();
		}
		// Runs the DBUtils lookups in doInBackground and touches views only in onPostExecute,
		// which runs on the UI thread.
		new AsyncTask<UserInfo, Integer, UserInfo>() {
			@Override
			protected UserInfo doInBackground(UserInfo... params) {
				UserInfo infoOld = params[0];
				// Works on a clone so mTutorInfo.teach keeps the ids that onClick later splits and
				// sends.
				UserInfo infoNew = infoOld.clone();
				String[] teachs = infoOld.teach.split("-");
				StringBuilder sbTeach = new StringBuilder();
				// For teach "a-b", this builds getValue("a") + "-" + getValue("b"). An empty
				// leading part, as in "-b", is skipped, but a "-" is still written before "b".
				for (int i = 0; i < teachs.length; i++) {
					if (!TextUtils.isEmpty(teachs[i])) {
						if (i > 0) {
							sbTeach.append("-");
						}
						sbTeach.append(mDbUtils.getValue(teachs[i]));
					}
				}
				infoNew.teach = sbTeach.toString();
				return infoNew;
			}

			protected void onPostExecute(UserInfo result) {
				// Only the first two names are shown; any further parts are ignored.
				String[] teachs = result.teach.split("-");
				for (int i = 0; i < teachs.length; i++) {
					if (i == 0) {
						tvLanguage1.setText(teachs[0]);
					} else if (i == 1) {
						tvLanguage2.setText(teachs[1]);
					}
				}
				tvCost.setText(result.tutor.unite);
			}
		}.execute(mTutorInfo);
		tvLanguage1.setOnClickListener(this);
		tvLanguage2.setOnClickListener(this);
		tvCost.setOnClickListener(this);
		mTitleLeft.setOnClickListener(this);
		tvAddTime.setOnClickListener(this);
		mBecomBtn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.become_tutor_btn_ziliao:
			// Nothing is sent unless checkedBecomInfo passes; it has already shown a toast for the
			// first failing field.
			if (checkedBecomInfo()) {
				mPgDialog.setMessage(getString(R.string.ppc_modify_info_submit_doing));
				mPgDialog.show();
				moneyStr = mMoneyEdit.getText().toString();
				noteStr = mNoteEdit.getText().toString();
				language1Str = tvLanguage1.getText().toString();
				language2Str = tvLanguage2.getText().toString();
				if (TextUtils.isEmpty(language2Str)) {
					language2Str = null;
				}
				Map<String, String> params = new HashMap<String, String>();
				// loginId comes from the current account, not from mTutorInfo.
				params.put("loginId", AccountManager.getInstance(BeComeTutorActivity.this).getAccount().id);
				params.put("pay", moneyStr);
				// With no currency picked on this page, the tutor's current unite is sent, or the
				// fixed unite id "29702" when there is none.
				if (currency != null) {
					params.put("unite", String.valueOf(currency.id));
				} else if (!TextUtils.isEmpty(mTutorInfo.tutor.unite)) {
					params.put("unite", mTutorInfo.tutor.unite);
				} else {
					params.put("unite", "29702");
				}
				// A picked language wins; otherwise the first id of mTutorInfo.teach is sent, so
				// "a-b" sends "a".
				if (language1 != null) {
					params.put("teach", String.valueOf(language1.id));
				} else {
					params.put("teach", String.valueOf(mTutorInfo.teach.split("-")[0]));
				}
				// secondteach is left out when nothing was picked and teach holds a single id.
				if (language2 != null) {
					params.put("secondteach", String.valueOf(language2.id));
				} else if (mTutorInfo.teach.split("-").length > 1) {
					params.put("secondteach", String.valueOf(mTutorInfo.teach.split("-")[1]));
				}
				if (!TextUtils.isEmpty(noteStr) || noteStr != null) {
					params.put("tutornote", noteStr);
				}
				if (!TextUtils.isEmpty(mTutorInfo.freeTime.toJSONString()) || mTutorInfo.freeTime.toJSONString() != null) {
					// The JSON includes every add and delete made on this page, because both
					// change mTutorInfo.freeTime in place.
					params.put("freetime", mTutorInfo.freeTime.toJSONString());
				}

				mApiClient.invoke("app/tutoring/update.json", params, UserInfo.class, new ApiCompleteListener<UserInfo>() {

					@Override
					public void onException(String api, Exception e) {
						// The error toast appears only if the dialog is still showing.
						if (mPgDialog.isShowing()) {
							mPgDialog.dismiss();
							PublicUtil.showToast(BeComeTutorActivity.this, e.toString());
						}
					}

					@Override
					public void onApiError(String api, ApiError error) {
						if (mPgDialog.isShowing()) {
							mPgDialog.dismiss();
							PublicUtil.showToast(BeComeTutorActivity.this, error.toString());
						}
					}

					@Override
					public void onComplete(String api, UserInfo data) {
						// On success the toast and finish happen whether or not the dialog was
						// showing.
						if (mPgDialog.isShowing()) {
							mPgDialog.dismiss();
						}
						PublicUtil.showToast(BeComeTutorActivity.this, getString(R.string.ppc_public_update_icon_success));
						finish();
					}
				});
			}
			break;
		case R.id.become_tutor_language1:
			// Request codes 1, 2 and 3 here match the cases in onActivityResult; REQ_DAY_TIME
			// covers the time picker.
			SelectActivity.showLangsForResult(this, 1);
			break;
		case R.id.become_tutor_language2:
			SelectActivity.showLangsForResult(this, 2);
			break;
		case R.id.become_tutor_add_time:
			startActivityForResult(new Intent(this, TimeDataActivity.class), REQ_DAY_TIME);
			break;
		case R.id.become_tutor_money_kinds_edit:

			SelectActivity.showCurrenciesForResult(this, 3);
			break;
		// 返回
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when price text and currency text are non-empty and the first language
	 * text differs from the ppc_tutor_info_equals string. The second language and the note are not
	 * checked, and only the first failing check shows a toast.
	 */
	private boolean checkedBecomInfo() {
		moneyStr = mMoneyEdit.getText().toString();
		noteStr = mNoteEdit.getText().toString();
		language1Str = tvLanguage1.getText().toString();
		language2Str = tvLanguage2.getText().toString();
		costStr = tvCost.getText().toString();

		if (TextUtils.isEmpty(moneyStr)) {
			PublicUtil.showToast(BeComeTutorActivity.this, getString(R.string.ppc_tutor_info_cost_not_null));
		} else if (TextUtils.isEmpty(costStr)) {
			PublicUtil.showToast(BeComeTutorActivity.this, getString(R.string.ppc_tutor_info_current_not_null));
		} else if (getString(R.string.ppc_tutor_info_equals).equals(language1Str)) {
			PublicUtil.showToast(BeComeTutorActivity.this, getString(R.string.ppc_tutor_info_language_not_null));
		} else {
			return true;
		}
		return false;
	}

	@SuppressWarnings({ "unused" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers are ignored, so the earlier choice and text stay.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Each picker returns its choice under the "data" extra.
				language1 = data.getParcelableExtra("data");
				tvLanguage1.setText(language1.name);
				break;
			case 2:
				language2 = data.getParcelableExtra("data");
				tvLanguage2.setText(language2.name);
				break;
			case 3:
				currency = data.getParcelableExtra("data");
				tvCost.setText(currency.name);
				break;
			case REQ_DAY_TIME:
				String day = data.getStringExtra("day");
				String time = data.getStringExtra("time");
				// The time picker returns "day" and "time" extras, which are added to the shared
				// free-time data before the list is refreshed.
				mTutorInfo.freeTime.addTimeByDay(day, time);
				mFtAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		// Called for every result, including ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDelete(String day, int position) {
		FreeTime time = mTutorInfo.freeTime.getTimeByDay(day);
		if (mTutorInfo.freeTime.hasTime(day)) {
			time.getTimes().remove(position);
		}
		if (!mTutorInfo.freeTime.hasTime(day)) {
			mTutorInfo.freeTime.list.remove(time);
		}
		mFtAdapter.notifyDataSetChanged();
	}

	/**
	 * Kept apart from codes 1 to 3 so onActivityResult can tell the time picker from the selection
	 * pickers.
	 */
	public static final int REQ_DAY_TIME = 33;
}
