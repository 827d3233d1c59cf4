/*
 * A profile-editing screen: the user fills in name, sex, birth date, home country, place of living
 * and spoken and learned languages, then one button posts them to "app/completeInfo.json". Each
 * picker opens SelectActivity for a result, and onActivityResult copies the choice into fields and
 * into mUserInfo, the PartnerInfo2 taken from the arguments. The update button sends two requests
 * in turn. updateUserApi goes first, then checkUpdateInfo validates, and only then is the second
 * request built with JSON arrays of spoken and learned languages. The language lists are shared by
 * reference with two list adapters, so deleting a row also changes what is sent.
 */
package com.obdefen.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.data.Account;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.UserInfo;
import com.obdefen.data.up.PartnerInfo2;
import com.obdefen.db.DBUtils;
import com.obdefen.db.data.City;
import com.obdefen.db.data.Country;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Province;
import com.obdefen.db.data.Sex;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.main.LangsAdapter;
import com.obdefen.ui.select.SelectActivity;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.FixedHeightListView;
import com.obdefen.view.SubScrollView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UpdateInfoFragment extends BaseFragment implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	private DatePickerDialog mDPDialog;//日期选择
	private RootViewManager mRootManager;
	private View mContentView;//布局
	private DBUtils mDbUtils;
	/**
	 * Profile from the "partnersInfo" argument; the sex and country pickers write into it, and
	 * updateUserApi reads sex, facefile, from and living from it.
	 */
	private PartnerInfo2 mUserInfo;
	private City mLiveCity;
	private Province mLiveProvince;
	private Country mLiveCountry;
	private String mSName;
	private String mSSex;
	/**
	 * Birth date as "year-month-day" with a 1-based month and no zero padding, set by onDateSet
	 * and re-read from mData on submit.
	 */
	private String mSData;
	private String mSFrom;
	/**
	 * Living-place code "country-province-city" built in onActivityResult, padded with "-0"; empty
	 * until a place is picked, and updateUserApi then falls back to the stored value.
	 */
	private String mSLiving;
	private String mSSpeak1;
	private String mSSpeak2;
	/**
	 * Holds the learned-language count as text, or "" when there is none; it is set only in
	 * updateUserApi, and checkUpdateInfo tests it.
	 */
	private String mSLearn;
	private String mSJianJie;
	private String mFileName;
	private Calendar mCalendar;
	private EditText mName;
	private EditText mNote;
	private TextView mSex;
	private TextView mData;
	private TextView mFrom;
	private TextView mLiving;
	private TextView mSpeak1;
	private TextView mSpeak2;
	private TextView mJianJie;
	private Country country;
	private Sex msex;
	private Account mAccount;
	private SubScrollView mScrollView;
	private Button mUpdate;
	private ApiClient mApiClient;
	private AccountManager mAccountManager;
	private ProgressDialog pDialog;
	private int sb;
	private FixedHeightListView fhLvSpeaks,fhLvLearns;
	/**
	 * Both lists are created on the first pick and handed to the adapters by reference, so a
	 * deletion in a list row removes the language from the next submission too.
	 */
	private ArrayList<Language> mLangSpeaks,mLangLearns;
	private ThisLanguagesAdapter mSpeaksAdapter,mLearnsAdapter;
	
	/**
	 * speakOne replaces the stored mother tongue in the speak array; it is set only by the
	 * PAGE_UPDATE_SPEAK1 result.
	 */
	private Language speakOne, speakTwo, learnLan;

	/**
	 * Request codes passed to SelectActivity and matched again in onActivityResult.
	 */
	public static final int PAGE_UPDATE_ICON = 1;
	public static final int PAGE_UPDATE_INFO = 2;
	public static final int PAGE_UPDATE_TIME = 3;
	public static final int PAGE_UPDATE_LIVING = 4;
	public static final int PAGE_UPDATE_SPEAK1 = 5;
	public static final int PAGE_UPDATE_SPEAK2 = 6;
	public static final int PAGE_UPDATE_LEARN = 7;
	public static final int PAGE_UPDATE_SEX = 11;
	public final static int PAGE_UPDATE_DATA = 22;
	public final static int PAGE_UPDATE_FROM = 33;

	private int mPageType;
	
	private ProgressDialog mPrgDialog;

	/**
	 * Packs the page type and the profile into the arguments; PartnerInfo2 goes in through
	 * putSerializable, and onCreate reads it back under "partnersInfo".
	 */
	public static UpdateInfoFragment newInstance(int pageType,PartnerInfo2 mInfo) {
		UpdateInfoFragment fragment = new UpdateInfoFragment();
		Bundle args = new Bundle();
		args.putInt("page_type", pageType);
		args.putSerializable("partnersInfo", mInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater,container);
		
		pDialog = new ProgressDialog(getActivity());
		pDialog.setCanceledOnTouchOutside(false);
		mContentView = mRootManager.setContentView(R.layout.fragment_update_person_info);
		
		// initView has to run before initData, because setListner attaches listeners to the views
		// that initView finds.
		initView();
		initData();
		//日期选择
		mCalendar = Calendar.getInstance();
		// The dialog first starts on today's date, but the picker is re-initialised just below so
		// that it starts on the same day ten years back.
		mDPDialog = new DatePickerDialog(getActivity(), this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));

		DatePicker datePicker = mDPDialog.getDatePicker();
		final Calendar c = Calendar.getInstance();
		datePicker.init(c.get(Calendar.YEAR) - 10, c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Any change to a day later than ten years ago snaps back to that day. For
				// example, if the user scrolls to nine years ago, the picker returns to ten years
				// ago.
				if (isDateAfter(view)) {
					// 如果设置的日期晚于十年前的今天,将其重置为十年前的今天
					final Calendar c = Calendar.getInstance();
					view.init(c.get(Calendar.YEAR) - 10, c.get(Calendar.MONTH), c
							.get(Calendar.DAY_OF_MONTH), this);
				}
			}

			// 设置的日期是否晚于十年前的今天
			private boolean isDateAfter(DatePicker tempView) {
				final Calendar thenCalendar = Calendar.getInstance();
				// Compares the picked day with today's month and day ten years back, with hours,
				// minutes and seconds zeroed on both calendars.
				thenCalendar.set(thenCalendar.get(Calendar.YEAR) - 10,
						thenCalendar.get(Calendar.MONTH), thenCalendar
								.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				final Calendar nowCalendar = Calendar.getInstance();
				nowCalendar.set(tempView.getYear(), tempView.getMonth(), tempView
						.getDayOfMonth(), 0, 0, 0);
				return nowCalendar.after(thenCalendar);
			}
		});

		
		// A second progress dialog; showUpdateFailed and CompleteInfoApiListener both dismiss it
		// when it is showing.
		mPrgDialog = new ProgressDialog(getActivity());
		mPrgDialog.setCanceledOnTouchOutside(false);
		return mRootManager.getRootView();
	}

	@Override
	public void onException(String api, Exception e) {
		showUpdateFailed();
	}

	@Override
	public void onApiError(String api, ApiError error) {
		showUpdateFailed();
	}

	/**
	 * Dismisses whichever of the two dialogs is showing and shows the same error toast for every
	 * failure.
	 */
	private void showUpdateFailed() {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		if (mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
		}
		Toasty.error(getActivity(), getString(R.string.ppc_toast_post_headimg_fail), Toast.LENGTH_SHORT, true).show();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The singletons are fetched in onCreate, so they are ready before onCreateView wires the
		// views.
		mApiClient = ApiClient.getInstance(getActivity());
		mDbUtils = DBUtils.getInstance(getActivity());
		mAccountManager = AccountManager.getInstance(getActivity());
		
		mUserInfo = (PartnerInfo2) getArguments().getSerializable("partnersInfo");
		// A saved account takes precedence over the logged-in one.
		if (savedInstanceState != null) {
			// The account saved by onSaveInstanceState under "account" is restored here after
			// recreation.
			mAccount = savedInstanceState.getParcelable("account");
		} else {
			mAccount = mAccountManager.getAccount();
		}
		// With no account, finish is called, but onCreate still returns normally afterwards.
		if (mAccount == null) {
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("account", mAccount);
	}

	private void initData() {
		setListner();
	}
	
	private void setListner() {
		mSex.setOnClickListener(this);
		mData.setOnClickListener(this);
		mFrom.setOnClickListener(this);
		mLiving.setOnClickListener(this);
		// mSpeak1 has the id tv_update_speak_lan_add and mSpeak2 has tv_update_learn_lan_add, so
		// their clicks reach the PAGE_UPDATE_SPEAK2 and PAGE_UPDATE_LEARN cases.
		mSpeak1.setOnClickListener(this);
		mSpeak2.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
	}

	@SuppressLint("CutPasteId")
	private void initView() {
		mScrollView = (SubScrollView) mContentView.findViewById(R.id.update_user_scrollview_son);
		// Gives the inner scroll view its enclosing ScrollView.
		mScrollView.setParentScrollView((ScrollView) mContentView.findViewById(R.id.update_user_scollview));

        mName = (EditText) mContentView.findViewById(R.id.update_user_name);
        // mNote and mJianJie both look up update_user_lear, so they refer to the same EditText,
        // which is why CutPasteId is suppressed.
        mNote = (EditText) mContentView.findViewById(R.id.update_user_lear);
		mSex = (TextView) mContentView.findViewById(R.id.update_user_sax);
		mData = (TextView) mContentView.findViewById(R.id.update_user_date);
		mFrom = (TextView) mContentView.findViewById(R.id.update_user_from);
		mLiving = (TextView) mContentView.findViewById(R.id.update_user_address);
		mSpeak1 = (TextView) mContentView.findViewById(R.id.tv_update_speak_lan_add);
		mSpeak2 = (TextView) mContentView.findViewById(R.id.tv_update_learn_lan_add);
		fhLvSpeaks = (FixedHeightListView) mContentView.findViewById(R.id.fhlv_update_speak_lan_grade_main);
		fhLvLearns = (FixedHeightListView) mContentView.findViewById(R.id.fhlv_update_learn_lan_grade_main);
		
		// The adapters stay empty until onActivityResult calls setData; getCount returns 0 while
		// their list is null.
		mSpeaksAdapter = new ThisLanguagesAdapter(getActivity());
		mLearnsAdapter = new ThisLanguagesAdapter(getActivity());
		fhLvSpeaks.setAdapter(mSpeaksAdapter);
		fhLvLearns.setAdapter(mLearnsAdapter);
		
		mJianJie = (TextView) mContentView.findViewById(R.id.update_user_lear);
		mUpdate = (Button) mContentView.findViewById(R.id.update_user_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_user_sax:
			SelectActivity.showSexesForResult(getActivity(), PAGE_UPDATE_SEX);
			break;
		case R.id.update_user_date:
			mDPDialog.show();
			break;
		case R.id.update_user_from:
			SelectActivity.showCountrysForResult(getActivity(),PAGE_UPDATE_FROM);
			break;
		case R.id.update_user_address:
			// The result carries the "country", "province" and "city" extras that the
			// PAGE_UPDATE_LIVING branch reads.
			SelectActivity.showCountrysAndCitysForResult(getActivity(),
					PAGE_UPDATE_LIVING);
			break;
		case R.id.update_user_speak1:
			SelectActivity.showLangsForResult(getActivity(),PAGE_UPDATE_SPEAK1);
			break;
		case R.id.tv_update_speak_lan_add:
			SelectActivity.showLangsForResult(getActivity(), PAGE_UPDATE_SPEAK2, false, true);
			break;
		case R.id.tv_update_learn_lan_add:
			SelectActivity.showLangsForResult(getActivity(), PAGE_UPDATE_LEARN, false, true);
			break;
		case R.id.update_user_btn:
			// pDialog stays up across both requests; the completion and failure paths of
			// updateUserApi dismiss it.
			pDialog.setMessage(getString(R.string.ppc_dialog_update));
			pDialog.show();
			// This call must come before checkUpdateInfo, because it is where mSLearn gets set;
			// the learn check relies on it.
			updateUserApi();
			
			// The second request is built only when validation passes and the account exists and
			// passes checkValid.
			if (checkUpdateInfo()) {
				if (mAccount != null && mAccount.checkValid()) {
					
					Map<String, String> params = new HashMap<String, String>();
					        params.put("loginId", mAccount.id);
					        params.put("nickname", mSName);
					        // msex is assigned only by the sex picker result in onActivityResult,
					        // and speakOne only by the PAGE_UPDATE_SPEAK1 result; without it the
					        // stored mother tongue is sent again.
					        params.put("sex",""+msex.id);
					        params.put("birthday", mSData);
					        params.put("from", mSFrom);
					        params.put("living", mSLiving);
					        
					        // Builds JSON text by hand without escaping. For example, mother
					        // tongue A plus one extra language B at level 3 gives
					        // [{"ismothertongue":1,"lan":"A","level":5},{"ismothertongue":0,"lan":"B","level":3}].
					        StringBuilder sbSpeaks = new StringBuilder();
					        StringBuilder sbLearns = new StringBuilder();
					        sbSpeaks.append("[");
							sbSpeaks.append("{\"ismothertongue\":1,");
							// The mother-tongue entry always comes first with level 5; when no
							// language was picked, it uses mUserInfo.mothertongue.
							sbSpeaks.append("\"lan\":\"" + (speakOne == null ? mUserInfo.mothertongue : speakOne.id) + "\",");
							sbSpeaks.append("\"level\":5}");
							
							if (mLangSpeaks != null) {
								int n = mLangSpeaks.size();
								
								for (int i = 0; i < n; i++) {
									Language language = mLangSpeaks.get(i);
									// Because the mother-tongue entry is always present, each
									// extra spoken language is preceded by a comma.
									sbSpeaks.append(",");
									sbSpeaks.append("{\"ismothertongue\":0,");
									sbSpeaks.append("\"lan\":\"" + language.id + "\",");
									sbSpeaks.append("\"level\":" + language.level
											+ "}");
								}
							}

							sbSpeaks.append("]");
							
							sbLearns.append("[");
							
							if (mLangLearns != null) {
								int n = mLangLearns.size();
								
								for (int i = 0; i < n; i++) {
									Language language = mLangLearns.get(i);
									// Here the comma goes in only from the second entry on; with
									// no learned languages the result is "[]".
									if (i > 0) {
										sbLearns.append(",");
									}
									sbLearns.append("{\"ismothertongue\":0,");
									sbLearns.append("\"lan\":\"" + language.id + "\",");
									sbLearns.append("\"level\":" + language.level
											+ "}");
								}
							}

							sbLearns.append("]");
							
					        params.put("speak", sbSpeaks.toString());
					        params.put("learning", sbLearns.toString());
					
							// The account is saved locally before the request is sent, whatever
							// its outcome.
							mAccountManager.saveAccountInfo(mAccount);
					// With an empty facefile, the second request is not sent at all.
					if (!TextUtils.isEmpty(mUserInfo.facefile)) {
						params.put("facefile", mUserInfo.facefile);
						mApiClient.invoke("app/completeInfo.json", params,
								ApiStatus.class, new CompleteInfoApiListener());
				} 
				} else {
					Toasty.warning(getActivity(), getString(R.string.ppc_complete_invalid), Toast.LENGTH_SHORT, true).show();
				}
				
			}
			break;
		}
	}

	// 修改个人资料提交之前的判断
	private boolean checkUpdateInfo() {
		// Stops at the first empty field, in the order name, sex, country, living, learn, and
		// shows a toast for that field only; birth date is not required.
		boolean bl = false;
		mSName = mName.getText().toString().trim();
		mSSex = mSex.getText().toString().trim();
		mSData = mData.getText().toString().trim();
		mSFrom = mFrom.getText().toString().trim();
		String showLive = mLiving.getText().toString().trim();
        mSSpeak1 = mSpeak1.getText().toString().trim();
        mSSpeak2 = mSpeak2.getText().toString().trim();
        mSJianJie = mJianJie.getText().toString().trim();

		if (TextUtils.isEmpty(mSName)) {

			PublicUtil.showToast(getActivity(),
					getActivity().getString(R.string.ppc_update_info_name_not_null));

		} else if (TextUtils.isEmpty(mSSex)) {

			PublicUtil.showToast(getActivity(),
					getActivity().getString(R.string.ppc_update_info_sex_not_null));

		}else if(TextUtils.isEmpty(mSFrom)) {
			
			PublicUtil.showToast(getActivity(),
					getActivity().getString(R.string.ppc_update_info_country_not_null));
			
		}else if(TextUtils.isEmpty(showLive)){
			PublicUtil.showToast(getActivity(),
					getActivity().getString(R.string.ppc_update_info_living_not_null));
		}else if(TextUtils.isEmpty(mSLearn)){
			PublicUtil.showToast(getActivity(),
					getActivity().getString(R.string.ppc_update_info_learn_not_null));
		}
		else {
			bl = true;
		}
		return bl;
	}
	
	/**
	 * Reads the form and posts the first completeInfo request, parsed as UserInfo; loginId comes
	 * from AccountManager's current account, not from mAccount.
	 */
	private void updateUserApi() {
		mSName = mName.getText().toString().trim();
		mSSex = mSex.getText().toString().trim();
		mSData = mData.getText().toString().trim();
		mSFrom = mFrom.getText().toString().trim();
        mSSpeak1 = mSpeak1.getText().toString().trim();
        // For example, two learned languages give "2", and none gives "", which fails the learn
        // check in checkUpdateInfo.
        mSLearn = (mLangLearns == null || mLangLearns.isEmpty()) ? "" : String.valueOf(mLangLearns.size());
        mSJianJie = mJianJie.getText().toString().trim();
        
        Map<String, String> params = new HashMap<String, String>();
			params.put("loginId",
					AccountManager.getInstance(getActivity()).getAccount().id);
			params.put("nickname", mSName);
			// Sex comes from mUserInfo, which the sex picker updates; the form text is not used
			// here.
			params.put("sex", mUserInfo.sex);
			params.put("facefile", mUserInfo.facefile);
			
			// 只有国家编号时补全省和城市
			if (!mUserInfo.from.contains("-")) {
				params.put("from", mUserInfo.from + "-0-0");
			} else {
				params.put("from", mUserInfo.from);
			}
			
			// With no living place picked in this session, the stored value is sent.
			if (TextUtils.isEmpty(mSLiving)) {
				params.put("living", mUserInfo.living);
			} else {
				params.put("living", mSLiving);
			}
			
			if (mNote.getText().toString() != null) {
				// The note is sent even when it is empty.
				params.put("note", mNote.getText().toString());
			}
			
			// The birthday is sent only when a date has been chosen or the date field holds text.
			if (!TextUtils.isEmpty(mSData)) {
				params.put("birthday", mSData);
			}

			mApiClient.invoke("app/completeInfo.json", params, UserInfo.class,
				new ApiCompleteListener<UserInfo>() {
					@Override
					public void onException(String api, Exception e) {
						UpdateInfoFragment.this.onException(api, e);
					}

					@Override
					public void onApiError(String api, ApiError error) {
						UpdateInfoFragment.this.onApiError(api, error);
					}

					@Override
					public void onComplete(String api, UserInfo data) {
						// On success this shows a toast and dismisses pDialog; mPrgDialog is left
						// as it is.
						PublicUtil.showToast(getActivity(),
								getString(R.string.ppc_find_email_update_sucess));
						if (pDialog.isShowing() ) {
							pDialog.dismiss();
							}
					}
				});
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each block below checks its own request code and RESULT_OK, so a cancelled picker leaves
		// the earlier state untouched.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == PAGE_UPDATE_SPEAK1 && resultCode == Activity.RESULT_OK) {
			speakOne = data.getParcelableExtra("data");
			mSpeak1.setText(speakOne.name);
		}
		
		if (requestCode == PAGE_UPDATE_SPEAK2 && resultCode == Activity.RESULT_OK) {
			Language language = data.getParcelableExtra("data");
			if (language != null) {
				// The list is created on the first pick and then kept for the adapter and the
				// submission.
				if (mLangSpeaks == null) {
					mLangSpeaks = new ArrayList<Language>();
				}
				int n = mLangSpeaks.size();
				boolean isNeedAdd = true;
				if (n > 0) {
					
					for (int i = 0; i < n; i++) {
						Language lang = mLangSpeaks.get(i);
						
						// A language already in the list only gets its level updated, so picking
						// one language twice at levels 2 then 4 leaves one entry at level 4.
						if (lang.id == language.id) {
							lang.level = language.level;
							isNeedAdd = false;
							break;
						}
					}
					
					if (isNeedAdd) {
						mLangSpeaks.add(language);
					}
				} else {
					mLangSpeaks.add(language);
				}
				// The list view is made visible after the first language is added.
				fhLvSpeaks.setVisibility(View.VISIBLE);
				mSpeaksAdapter.setData(mLangSpeaks);
				mSpeaksAdapter.notifyDataSetChanged();
			}
		}
		
		if (requestCode == PAGE_UPDATE_LEARN && resultCode == Activity.RESULT_OK) {
			Language language = data.getParcelableExtra("data");
			if (language != null) {
				if (mLangLearns == null) {
					mLangLearns = new ArrayList<Language>();
				}
				
				int n = mLangLearns.size();
				boolean isNeedAdd = true;
				if (n > 0) {
					
					for (int i = 0; i < n; i++) {
						Language lang = mLangLearns.get(i);
						if (lang.id == language.id) {
							lang.level = language.level;
							isNeedAdd = false;
							break;
						}
					}
					
					if (isNeedAdd) {
						mLangLearns.add(language);
					}
				} else {
					mLangLearns.add(language);
				}
				fhLvLearns.setVisibility(View.VISIBLE);
				mLearnsAdapter.setData(mLangLearns);
				mLearnsAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == PAGE_UPDATE_SEX && resultCode == Activity.RESULT_OK) {
			msex = data.getParcelableExtra("data");
			// Sex is kept in two places: in mUserInfo for updateUserApi and in msex for the second
			// request.
			mUserInfo.sex = String.valueOf(msex.id);
			mSex.setText(msex.name);
		}
		if (requestCode == PAGE_UPDATE_FROM && resultCode == Activity.RESULT_OK) {
			country = data.getParcelableExtra("data");
			// Only the bare country id is stored; updateUserApi pads it to the three-part form.
			mUserInfo.from = String.valueOf(country.id);
			mFrom.setText(country.name);
		}

		if (requestCode == PAGE_UPDATE_LIVING && resultCode == Activity.RESULT_OK) {
			mLiveCountry = data.getParcelableExtra("country");
			mLiveProvince = data.getParcelableExtra("province");
			mLiveCity = data.getParcelableExtra("city");

			// For example, country 7 with province 3 and no city gives mSLiving "7-3-0" and the
			// text "CountryName ProvinceName". With no country, both stay "".
			String showLive = "";
			mSLiving = "";
			
			if (mLiveCountry != null) {
				showLive = mLiveCountry.name;
				mSLiving = mLiveCountry.id + "";
				
				if (mLiveProvince != null) {
					showLive += " " + mLiveProvince.name;
					mSLiving += "-" + mLiveProvince.id;
					
					if (mLiveCity != null) {
						showLive += " " + mLiveCity.name;
						mSLiving += "-" + mLiveCity.id;
					} else {
						mSLiving += "-0";
					}
				} else {
					mSLiving += "-0-0";
				}
			}
			mLiving.setText(showLive);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		// DatePicker months are 0-based, so 5 March gives monthOfYear 2 and the text "year-3-5".
		mSData = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		mData.setText(mSData);
	}

	/**
	 * On success it marks the account with activationStatus 2, returns it as the "data" extra with
	 * RESULT_OK, and finishes; failures go to the fragment's shared handlers.
	 */
	private class CompleteInfoApiListener implements ApiCompleteListener<ApiStatus> {

		@Override
		public void onComplete(String api, ApiStatus data) {

			if (mPrgDialog.isShowing()) {
				mPrgDialog.dismiss();
			}
			mAccount.activationStatus = 2;
			Intent intent = getIntent();
			intent.putExtra("data", mAccount);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		@Override
		public void onException(String api, Exception e) {
			UpdateInfoFragment.this.onException(api, e);
		}

		@Override
		public void onApiError(String api, ApiError error) {
			UpdateInfoFragment.this.onApiError(api, error);
		}
	}
	
	/**
	 * Shows a list of languages with a name, a level icon and a delete button; the list is the
	 * fragment's own, passed in by reference through setData.
	 */
	private class ThisLanguagesAdapter extends BaseAdapter {
		private Activity mActivity;
		private LayoutInflater mInflater;
		private ArrayList<Language> mData; 
		
		ThisLanguagesAdapter(Activity activity) {
			mActivity = activity;
			mInflater = mActivity.getLayoutInflater();
		}

		void setData(ArrayList<Language> data) {
			mData = data;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// The inflated row is reused through the ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.item_complete_lan, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_complete_lan_name);
				holder.tvLevel = (ImageView) convertView
						.findViewById(R.id.tv_item_complete_lan_level);
				holder.tvDel = (ImageView) convertView
						.findViewById(R.id.tv_item_complete_lan_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Language item = getItem(position);
			holder.tvName.setText(item.name); 
			// level is 1-based and lies between 1 and 5, shown by the same icons as CompleteLanActivity.
			holder.tvLevel.setImageResource(LangsAdapter.LEVELS[item.level - 1]);
			holder.tvDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the row's position from the shared list and refreshes it, which also
					// drops that language from the next submission.
					mData.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
			
		class ViewHolder {
			TextView tvName;
			ImageView tvLevel;
			ImageView tvDel;
		}

		@Override
		public Language getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the row position.
			return position;
		}

		@Override
		public int getCount() {
			int n = 0;
			if (mData != null) {
				n = mData.size();
			}
			return n;
		}
		
	}
}
