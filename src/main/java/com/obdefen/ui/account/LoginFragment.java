/*
 * Runs the login form for email or phone accounts and for QQ and WeChat sign-in, then logs the
 * same user into the chat server through EMChatManager. Password login goes doLogin,
 * checkLoginArgs, ApiClient.login; third-party login goes getPlatformInfo, umAuthListener,
 * thirdPartyLogin.json, ThirdLoginListener. Both branch on activationStatus: 2 logs into chat, 1
 * clears the saved login and opens the complete-profile screen, whose result is handled in
 * onActivityResult and can also lead to chat login. The fragment is itself the chat callback:
 * onSuccess finishes the activity, and error -1005 registers an HX account and then retries the
 * chat login.
 */
package com.obdefen.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.data.Account;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.api.utils.ApiLoginListener;
import com.obdefen.data.HXUser;
import com.obdefen.db.data.CountryCode;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.main.other.FindPwdActivity;
import com.obdefen.ui.select.SelectActivity;
import com.obdefen.util.AppResUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class LoginFragment  extends BaseFragment implements View.OnClickListener,EMCallBack{

    public static final int LOGIN_TYPE_EMAIL = 1;
    public static final int LOGIN_TYPE_PHONE = 2;

    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Request codes for the register, country-code and complete-profile screens, matched in
     * onActivityResult.
     */
    private static final int REQ_REGISTER = 1;
    private static final int REQ_COUNTRY_CODE = 2;
    private static final int REQ_COMPLETE = 3;
    /**
     * Stored without the "+", which is added whenever the code is displayed.
     */
    private static final String DEFAULT_CODE = "86";

    /**
     * Set only when the host is an AccountsActivity and stays null otherwise.
     */
    private AccountsActivity mActivity;

    private int mLoginType;
    /**
     * Read from the "need_result" argument; when true, onSuccess returns the account to the caller
     * before finishing.
     */
    private boolean isNeedResult;

    private EditText etEmail;
    private EditText etPhone;
    private EditText etPassword;
    private TextView tvCountryCode;

    private TextView tvLoginType;
    private Button btnLogin;

    private ImageView mLoginwxBtn;
    private ImageView mLoginqqBtn;

    /**
     * One dialog is shared by every request, so each end path checks isShowing before dismissing
     * it.
     */
    private ProgressDialog pDialog;

    private ApiClient mApiClient;

    private AccountManager mAccountManager;

    /**
     * Country chosen through SelectActivity; null until a pick is made, and null means
     * DEFAULT_CODE is shown.
     */
    private CountryCode mCode;

    /**
     * Captured by doLogin and checked by checkLoginArgs before any request is sent.
     */
    private String mUsername;
    private String mPassword;

    private RootViewManager mRootManager;
    private View mContentView;
    private TextView tvForgetPwd;
    private UMShareAPI mShareAPI;

    public static LoginFragment newInstance(int type) {
        return newInstance(type, false);
    }

    /**
     * Both values go into the arguments bundle so they survive recreation and are read back in
     * onCreate.
     */
    public static LoginFragment newInstance(int type, boolean isNeedResult) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt("login_type", type);
        args.putBoolean("need_result", isNeedResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AccountsActivity) {
            mActivity = (AccountsActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = ApiClient.getInstance(getActivity());
        mAccountManager = AccountManager.getInstance(getActivity());
        mShareAPI = UMShareAPI.get(getActivity());
        // getArguments must be non-null here, so the fragment has to be built through newInstance.
        isNeedResult = getArguments().getBoolean("need_result");
        mLoginType = getArguments().getInt("login_type");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // RootViewManager supplies the title bar and wraps fragment_login; the bar's back view
        // reports to onClick as lay_title_bar_back.
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);

        mRootManager.setTitle(R.string.ppc_login_title);
        mRootManager.setContentView(R.layout.fragment_login);
        mRootManager.setBackClick(this);

        mContentView = mRootManager.getContentView();

        etEmail = (EditText) mContentView.findViewById(R.id.et_login_email);
        etPhone = (EditText) mContentView.findViewById(R.id.et_login_phone);
        etPassword = (EditText) mContentView.findViewById(R.id.et_login_password);
        tvCountryCode = (TextView) mContentView.findViewById(R.id.tv_login_country_code);
        tvForgetPwd = (TextView)mContentView.findViewById(R.id.tv_login_forget_pwd);

        tvLoginType = (TextView) mContentView.findViewById(R.id.tv_login_type);
        btnLogin = (Button) mContentView.findViewById(R.id.btn_login_do);
        mLoginwxBtn = (ImageView)mContentView.findViewById(R.id.login_wx);
        mLoginqqBtn = (ImageView)mContentView.findViewById(R.id.login_qq);

        pDialog = new ProgressDialog(getActivity());
        pDialog.setCanceledOnTouchOutside(false);

        tvCountryCode.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        tvLoginType.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        mLoginwxBtn.setOnClickListener(this);
        mLoginqqBtn.setOnClickListener(this);

        // Only one input block is visible for the login type. The link's text differs by mode, but
        // a tap on it opens the register screen in either mode.
        switch (mLoginType) {
            case LOGIN_TYPE_EMAIL:
                tvLoginType.setText(R.string.ppc_login_register);
                etEmail.setHint(R.string.ppc_login_usn_hint);
                mContentView.findViewById(R.id.lay_login_phone).setVisibility(View.GONE);
                mContentView.findViewById(R.id.lay_login_email).setVisibility(View.VISIBLE);
                break;
            case LOGIN_TYPE_PHONE:
                tvLoginType.setText(R.string.ppc_login_email);
                mContentView.findViewById(R.id.lay_login_email).setVisibility(View.GONE);
                mContentView.findViewById(R.id.lay_login_phone).setVisibility(View.VISIBLE);
                // mCode is null on first creation; if the view is rebuilt after a pick, the chosen
                // code is shown again.
                if (mCode == null)
                    tvCountryCode.setText("+" + DEFAULT_CODE);
                else
                    tvCountryCode.setText("+" + mCode.code);
                break;
        }

        return mRootManager.getRootView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.lay_title_bar_back:
                finish();
                break;
            // 选择国家区号
            case R.id.tv_login_country_code:
                // The picked country returns as REQ_COUNTRY_CODE in onActivityResult.
                SelectActivity.showCountryCodeForResult(getActivity(), REQ_COUNTRY_CODE);
                break;
            // 登录
            case R.id.btn_login_do:
                doLogin();
                break;
            // 注册
            case R.id.tv_login_type:
                // Registration runs in a new AccountsActivity for a result; on success its
                // username and password fill this form and login starts at once.
                AccountsActivity.showRegister(getActivity(), REQ_REGISTER);
                break;
            case R.id.tv_login_forget_pwd:
                Intent intent = new Intent(getActivity(),FindPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.login_wx:
                // Both buttons share umAuthListener, which tells the platforms apart by
                // SHARE_MEDIA.
                mShareAPI.getPlatformInfo(getActivity(),SHARE_MEDIA.WEIXIN,umAuthListener);
                break;
            case R.id.login_qq:
                mShareAPI.getPlatformInfo(getActivity(),SHARE_MEDIA.QQ,umAuthListener);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 注册
            case REQ_REGISTER:
                if (resultCode == Activity.RESULT_OK) {
                    // Auto-login runs only when both values are non-empty; otherwise the result is
                    // ignored.
                    String username = data.getStringExtra("username");
                    String password = data.getStringExtra("password");

                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        switch (mLoginType) {
                            case LOGIN_TYPE_EMAIL:
                                // The username goes into whichever field the current login type
                                // shows, so doLogin reads it back from there.
                                etEmail.setText(username);
                                break;
                            case LOGIN_TYPE_PHONE:
                                etPhone.setText(username);
                                break;
                        }

                        etPassword.setText(password);

                        doLogin();
                    }
                }
                break;
            // 选择电话区号
            case REQ_COUNTRY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Expects a CountryCode parcel under "data"; its code replaces the displayed
                    // dial code.
                    mCode = data.getParcelableExtra("data");
                    tvCountryCode.setText("+" + mCode.code);
                }
                break;
            // 完善资料
            case REQ_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    // The complete screen returns the account plus profile fields, which are
                    // written through AccountManager before the chat login.
                    Account account = data.getParcelableExtra("data");
                    String name = data.getStringExtra("name");
                    String from = data.getStringExtra("from");
                    String age = data.getStringExtra("age");
                    String sex = data.getStringExtra("sex");
                    String path = data.getStringExtra("path");
                    Log.i(TAG,"========当前数据信息："+data.toString());
                    if (account != null && account.checkValid()) {
                        // Only an activated account (status 2) is saved and logged in; any other
                        // status, or an invalid account, does nothing.
                        if (account.activationStatus == 2) {
                            mAccountManager.saveAccountInfo(account);
                            //更新昵称、地址、年龄、性别
                            mAccountManager.updateInfo(name, age, from, sex);
                            //更新头像
                            mAccountManager.updatefaceFile(path);
                            // The dialog stays up during the chat login and is dismissed in
                            // onSuccess or onError.
                            pDialog.setMessage(getString(R.string.ppc_login_sync));
                            pDialog.show();

                            //登录环信服务器
                            EMChatManager.getInstance().login(account.hxUsername, account.hxPassword, this);
                        }
                    }
                }
                break;

            default:
                // Any other request codes go to the base handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onException(String api, Exception e) {
        // The dialog is dismissed first so it does not stay over the base class's error handling.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onException(api, e);
    }

    @Override
    public void onApiError(String api, ApiError error) {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }

        // Code 1007 shows a non-cancelable tips dialog with the mapped message, and its OK button
        // only closes it; every other code goes to the base class.
        switch (error.getErrorCode()) {
            case 1007:
                String eMsg = AppResUtil.getApiErrorMsg(getActivity(), error.getErrorCode());
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ppc_comm_title_tips)
                        .setMessage(eMsg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ppc_comm_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                return;
            default:
                super.onApiError(api, error);
        }
    }

    //环信登录回调
    @Override
    public void onSuccess() {
        if (pDialog.isShowing())
            pDialog.dismiss();

        // The account was saved earlier in the login flow and is captured here for the nickname
        // set inside the runnable.
        final Account account = mAccountManager.getAccount();

        // 加载本地会话
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading conversations and setting the nickname run through runOnUiThread.
                EMChatManager.getInstance().loadAllConversations();

                // 设置用户昵称
                EMChatManager.getInstance().updateCurrentUserNick(account.nickname, true);

                // 登录聊天服务器成功
                Log.d("main", "登录聊天服务器成功！");
            }
        });

        // When a result is wanted, the activity's own intent is reused as the result and carries
        // the account under "data"; the activity finishes in both cases.
        if (isNeedResult) {
            Intent intent = getIntent();
            intent.putExtra("data", mAccountManager.getAccount());
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onProgress(int progress, String status) {

    }

    @Override
    public void onError(final int code, String message) {
        // The register request is started through runOnUiThread and leaves the progress dialog up;
        // RegisterHxApiListener then calls login again, so these callbacks can run a second time.
        switch (code) {
            // 环信账号未注册，先注册再登录
            case -1005:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Account account = mAccountManager.getAccount();
                        Map<String, String> params = new HashMap<String, String>();
                        // The server registers the HX account for the logged-in id and returns its
                        // credentials as an HXUser.
                        params.put("loginId", account.id);
                        mApiClient.invoke("app/register/hx.json", params, HXUser.class, new RegisterHxApiListener());
                    }
                });
                break;
            default:
                // Any other code clears the saved login so the app login does not stay on without
                // chat, and the toast ends with ":HX-" followed by the code.
                Log.e(TAG, "^o^ -- HX login error--" + code + ":" + message);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        mAccountManager.clearLoginInfo();


                        String eMsg = getString(R.string.ppc_login_fail) + ":HX-" + code;
                        showToast(eMsg);
                    }
                });
                break;
        }
    }

    // 第三方登录授权回调
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Builds a short offset such as "+08" from the default time zone to send as
            // "timezone".
            TimeZone tz = TimeZone.getDefault();
            String tzName = tz.getDisplayName(false, TimeZone.SHORT);
            Log.d(TAG + "[login]", "^o^ -- Default timezone -- "+tzName);

            // The sign is searched for in the display name; "GMT+08:00" gives start 3 and
            // substring(3, 6) = "+08", and "GMT-05:00" gives "-05".
            int start = tzName.indexOf("-");
            if (start == -1) start = tzName.indexOf("+");
            // 名称中没有偏移符号时（如 "GMT"、"CST"）按标准时间偏移的小时数处理
            int rawOffset = tz.getRawOffset();
            // Worked values: rawOffset -18000000 gives "-05", 0 gives "+00", and 19800000 (5.5
            // hours) gives 5, so "+05", because only whole hours are kept.
            String tzSub = start == -1
                    ? (rawOffset < 0 ? "-" : "+") + String.format(Locale.US, "%02d", Math.abs(rawOffset) / 3600000)
                    : tzName.substring(start, start+3);
            // QQ sends openId from "uid" with loginMethod "1", WeChat sends it from "openid" with
            // "2", and any other platform sends nothing.
            if(share_media ==SHARE_MEDIA.QQ)
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("openId", map.get("uid"));
                params.put("name", map.get("name"));
                params.put("facefile", map.get("iconurl"));
                params.put("loginMethod", "1");
                params.put("timezone", tzSub);

                pDialog.setMessage(getString(R.string.ppc_login_doing));
                pDialog.show();
                // The result goes to ThirdLoginListener, which saves the account and branches on
                // activation status.
                mApiClient.post("app/thirdPartyLogin.json", params, Account.class, new ThirdLoginListener());
            }
            else{
                if(share_media ==SHARE_MEDIA.WEIXIN)
                {
                    Log.i(TAG,"开始回调微信相关代码3");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("openId", map.get("openid"));
                    params.put("name", map.get("name"));
                    params.put("facefile", map.get("iconurl"));
                    params.put("loginMethod", "2");
                    params.put("timezone", tzSub);

                    pDialog.setMessage(getString(R.string.ppc_login_doing));
                    pDialog.show();
                    mApiClient.post("app/thirdPartyLogin.json", params, Account.class, new ThirdLoginListener());
                }
            }
        }

        // Errors and cancels do nothing; the dialog is only shown in onComplete, so there is none
        // to dismiss.
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };




    /**
     * 登录
     */
    private void doLogin() {
        // Input is trimmed, so a field holding only spaces counts as empty.
        switch (mLoginType) {
            case LOGIN_TYPE_EMAIL:
                mUsername = etEmail.getText().toString().trim();
                break;
            case LOGIN_TYPE_PHONE:
                mUsername = etPhone.getText().toString().trim();
                break;
        }

        mPassword = etPassword.getText().toString().trim();

        // When a field is empty no request is sent; checkLoginArgs has already shown the tip.
        if (checkLoginArgs()) {
            pDialog.setMessage(getString(R.string.ppc_login_doing));
            pDialog.show();

            mApiClient.login(mUsername, mPassword, new ApiLoginListener() {
                @Override
                public void onComplete(String api, Account data) {
                    // Status 2 with a saved login goes on to chat login, and status 1 opens the
                    // complete screen; anything else, including a failed checkLogin, clears the
                    // login and shows the account-failure toast.
                    if (mAccountManager.checkLogin() && data.activationStatus == 2) {
                        //登录环信服务器
                        EMChatManager.getInstance().login(data.hxUsername, data.hxPassword, LoginFragment.this);
                    } else if (mAccountManager.checkLogin() && data.activationStatus == 1) {
                        if (pDialog.isShowing())
                            pDialog.dismiss();

                        // The account is read before clearLoginInfo so it can be passed to the
                        // complete screen; the login stays cleared until that screen returns an
                        // activated account.
                        Account account = mAccountManager.getAccount();
                        mAccountManager.clearLoginInfo();
                        AccountsActivity.showComplete(getActivity(),REQ_COMPLETE,account);
                    } else {
                        if (pDialog.isShowing())
                            pDialog.dismiss();

                        mAccountManager.clearLoginInfo();
                        showToast(R.string.ppc_login_fail_account);
                    }
                }

                @Override
                public void onException(String api, Exception e) {
                    // Errors go to the fragment's own handlers, which dismiss the dialog.
                    LoginFragment.this.onException(api, e);
                }

                @Override
                public void onApiError(String api, ApiError error) {
                    LoginFragment.this.onApiError(api, error);
                }
            });
        }
    }

    /**
     * 环信账号注册回调，注册成功后登录环信
     */
    private class RegisterHxApiListener implements ApiCompleteListener<HXUser> {

        @Override
        public void onComplete(String api, HXUser data) {
            // The new credentials are written into the saved account before logging in, so they
            // are stored with it; invalid data clears the login and shows the failure toast.
            if (data.checkValid()) {
                Account account = mAccountManager.getAccount();
                account.hxUsername = data.hxUsername;
                account.hxPassword = data.hxPassword;

                mAccountManager.saveAccountInfo(account);

                // 登录环信接口
                EMChatManager.getInstance().login(account.hxUsername, account.hxPassword, LoginFragment.this);
            } else {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                mAccountManager.clearLoginInfo();
                showToast(R.string.ppc_login_fail);
            }
        }

        @Override
        public void onException(String api, Exception e) {
            LoginFragment.this.onException(api, e);
        }

        @Override
        public void onApiError(String api, ApiError error) {
            LoginFragment.this.onApiError(api, error);
        }
    }

    /**
     * 检查数据
     *
     * @return 用户名和密码均不为空时返回 true
     */
    private boolean checkLoginArgs() {
        // The username is checked first, so when both fields are empty only the username tip
        // appears.
        boolean result = false;

        if (TextUtils.isEmpty(mUsername)) {
            showToast(R.string.ppc_login_usn_null_tips);
        } else if (TextUtils.isEmpty(mPassword)) {
            showToast(R.string.ppc_login_pwd_null_tips);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Unlike password login, this listener saves the returned account itself before checkLogin,
     * then branches on activationStatus the same way doLogin does.
     */
    private class ThirdLoginListener implements ApiCompleteListener<Account>{

        @Override
        public void onComplete(String api, Account data) {
            Account acc = data;
            mAccountManager.saveAccountInfo(acc);
            if (mAccountManager.checkLogin() && data.activationStatus == 2) {
                //登录环信服务器
                EMChatManager.getInstance().login(data.hxUsername, data.hxPassword, LoginFragment.this);
            } else if (mAccountManager.checkLogin() && data.activationStatus == 1) {
                if (pDialog.isShowing())
                    pDialog.dismiss();

                Account account = mAccountManager.getAccount();
                mAccountManager.clearLoginInfo();
                AccountsActivity.showComplete(getActivity(),REQ_COMPLETE,account);
            } else {
                if (pDialog.isShowing())
                    pDialog.dismiss();

                mAccountManager.clearLoginInfo();
                showToast(R.string.ppc_login_fail_account);
            }
        }

        /**
         * Errors here only close the dialog and are not passed to the fragment's onException or
         * onApiError.
         */
        @Override
        public void onException(String api, Exception e) {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }

        @Override
        public void onApiError(String api, ApiError error) {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }

}
