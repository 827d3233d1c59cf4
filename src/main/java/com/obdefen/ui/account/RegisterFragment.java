/*
 * Registration screen that takes a username (email or phone number), a password typed twice and a
 * verification code. Tapping the code label checks the username and requests a code; on success
 * the label is disabled and a 60-second countdown runs until it becomes clickable again. Tapping
 * submit checks all fields in a fixed order, posts the registration, and on success hands the
 * username and typed password back to the calling activity as a RESULT_OK result, then closes.
 * Both response listeners send failures to this fragment's onException and onApiError, which close
 * the shared progress dialog before the base class handles them.
 */
package com.obdefen.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.RegisterUser;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.CommonActivity;
import com.obdefen.ui.RootViewManager;
import com.obdefen.util.MD5util;
import com.obdefen.util.PublicUtil;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户注册
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Countdown length in milliseconds; with the 1000 ms tick the label shows whole seconds left,
     * truncated, e.g. 45500 ms remaining shows 45.
     */
    private static final int TIME_COUNT = 60000;   // 获取验证码等待时间

    private EditText mEtUsername;  // 用户名
    private EditText mEtPassword;  // 密码
    private EditText mEtPwdAgain;  // 密码确认
    private EditText mEtVCode;     // 验证码
    private TextView mTvVCode;     // 获取验证码
    private Button mBtnSubmit;     // 注册
    private TextView mTvVariant;   // 密码不一致提示
    private TextView mTvAgreement; // 条款协议提示

    /**
     * Trimmed snapshots of the inputs, taken in onClick; RegisterApiListener later reads mUsername
     * and mPassword, so they hold whatever the last submit captured.
     */
    private String mUsername;  // 用户名
    private String mPassword;  // 密码
    private String mPwdAgain;  // 密码确认
    private String mVCode;     // 验证码

    private ApiClient mApiClient;

    private View mContentView;
    private RootViewManager mRootManager;

    /**
     * One dialog serves both requests and is dismissed in every callback path, including errors.
     */
    private ProgressDialog mPgDialog;

    /**
     * Built in onCreate, started only after a successful code request, cancelled in onDestroyView.
     */
    private CountDownTimer mTimeCount;

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = ApiClient.getInstance(getActivity());

        // 定义验证码倒计时
        mTimeCount = new CountDownTimer(TIME_COUNT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skips the label update once the fragment is no longer attached to an activity.
                if (isAdded()) {
                    mTvVCode.setText(getString(R.string.ppc_register_vcode_time, millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Restores the prompt text and clickability so the user can request a new code.
                mTvVCode.setText(R.string.ppc_register_vcode_get);
                mTvVCode.setClickable(true);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mContentView = mRootManager.setContentView(R.layout.fragment_register);
        mRootManager.setTitle(R.string.ppc_register_title);
        // The title bar's back view, id lay_title_bar_back, is routed to onClick, which finishes
        // the screen.
        mRootManager.setBackClick(this);

        mEtUsername = mContentView.findViewById(R.id.et_register_username);
        mEtPassword = mContentView.findViewById(R.id.et_register_pwd);
        mEtPwdAgain = mContentView.findViewById(R.id.et_register_pwd_again);
        mEtVCode = mContentView.findViewById(R.id.et_register_vcode);
        mTvVCode = mContentView.findViewById(R.id.tv_register_vcode);
        mTvVariant = mContentView.findViewById(R.id.tv_register_pwd_variant);
        mTvAgreement = mContentView.findViewById(R.id.tv_register_agreement);
        mBtnSubmit = mContentView.findViewById(R.id.btn_register_submit);

        mPgDialog = new ProgressDialog(getActivity());

        mTvVCode.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        // Keeps the dialog up while a request is pending instead of letting a stray touch close
        // it.
        mPgDialog.setCanceledOnTouchOutside(false);

        // 判断两次密码输入框是否需要隐藏提示信息
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwda = mEtPwdAgain.getEditableText().toString();
                // The mismatch hint hides when the other field is empty or equal, otherwise shows;
                // e.g. "abc123" against "abc12" shows it, and typing "3" hides it. This compares
                // untrimmed text, while submit compares trimmed values.
                if (TextUtils.isEmpty(pwda) || pwda.equals(s.toString())) {
                    mTvVariant.setVisibility(View.INVISIBLE);
                } else {
                    mTvVariant.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same check as the watcher above, with the two fields swapped, so the hint updates
        // whichever field is edited.
        mEtPwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = mEtPassword.getEditableText().toString();
                if (TextUtils.isEmpty(pwd) || pwd.equals(s.toString())) {
                    mTvVariant.setVisibility(View.INVISIBLE);
                } else {
                    mTvVariant.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return mRootManager.getRootView();
    }

    @Override
    public void onDestroyView() {
        // Stops further ticks and the finish callback from touching the label after its view is
        // gone.
        mTimeCount.cancel();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 后退
            case R.id.lay_title_bar_back:
                finish();
                break;
            // 获取验证码
            case R.id.tv_register_vcode:
                // Only the username is read here, since the code request sends nothing else.
                mUsername = mEtUsername.getText().toString().trim();
                if (checkVcodeArgs()) {
                    mPgDialog.setMessage(getString(R.string.ppc_register_sending));
                    mPgDialog.show();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("snname", mUsername);
                    // Request parameters are the username under snname plus type "1", sent as an
                    // ApiStatus call answered by VcodeApiListener.
                    params.put("type","1");
                    mApiClient.invoke("app/validate/getVCode.json", params, ApiStatus.class, new VcodeApiListener());
                }
                break;
            // 注册提交数据
            case R.id.btn_register_submit:
                // All four fields are re-read and trimmed on each tap, so leading or trailing
                // spaces never reach validation or the server.
                mUsername = mEtUsername.getText().toString().trim();
                mVCode = mEtVCode.getText().toString().trim();
                mPassword = mEtPassword.getText().toString().trim();
                mPwdAgain = mEtPwdAgain.getText().toString().trim();
                if (checkRegisterArgs()) {
                    mPgDialog.setMessage(getString(R.string.ppc_register_submit_doing));
                    mPgDialog.show();
                    Map<String, String> params = new HashMap<>();
                    params.put("snname", mUsername);
                    // Both password fields are sent after passing through MD5util.getMD5Str; the
                    // raw typed mPassword stays in the field for the success result.
                    params.put("password", MD5util.getMD5Str(mPassword));
                    params.put("repassword", MD5util.getMD5Str(mPwdAgain));
                    params.put("vCode", mVCode);
                    mApiClient.invoke("app/register.json", params, RegisterUser.class, new RegisterApiListener());
                }
                break;
            case R.id.tv_register_agreement:
                // 查看条款协议
                CommonActivity.showServiceAgreement(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * 验证码信息异步回调监听器实现类
     */
    private class VcodeApiListener implements ApiCompleteListener<ApiStatus> {

        @Override
        public void onComplete(String api, ApiStatus data) {
            // Closes the dialog only if it is still showing, before the outcome toast appears.
            if (mPgDialog.isShowing()) {
                mPgDialog.dismiss();
            }
            // A status of 1 counts as sent: the label is disabled and the countdown starts. Any
            // other value shows an error toast and leaves the label clickable so the user can
            // retry at once.
            if (data.status == 1) {
                mTvVCode.setClickable(false);
                mTimeCount.start();
                Toasty.success(getActivity(),getString(R.string.ppc_register_sended),Toast.LENGTH_SHORT,true).show();
            }else{
                Toasty.error(getActivity(),getString(R.string.ppc_register_send_fail),Toast.LENGTH_SHORT,true).show();
            }
        }

        @Override
        public void onException(String api, Exception e) {
            RegisterFragment.this.onException(api, e);
        }

        @Override
        public void onApiError(String api, ApiError error) {
            RegisterFragment.this.onApiError(api, error);
        }
    }

    /**
     * 注册信息异步回调监听器实现类
     */
    private class RegisterApiListener implements ApiCompleteListener<RegisterUser> {

        @Override
        public void onComplete(String api, RegisterUser data) {
            if (mPgDialog.isShowing()) {
                mPgDialog.dismiss();
            }
            Toasty.success(getActivity(),getString(R.string.ppc_register_success),Toast.LENGTH_SHORT,true).show();
            // Puts the username and the typed, untransformed password into the intent from
            // getIntent and sets it as the RESULT_OK result before finishing, so the caller
            // receives the credentials.
            Intent intent = getIntent();
            intent.putExtra("username",mUsername);
            intent.putExtra("password",mPassword);
            setResult(Activity.RESULT_OK,intent);
            Log.e("ceshi","状态： "+data.activationStatus);
            finish();
        }

        @Override
        public void onException(String api, Exception e) {
            RegisterFragment.this.onException(api, e);
        }

        @Override
        public void onApiError(String api, ApiError error) {
            RegisterFragment.this.onApiError(api, error);
        }
    }

    /**
     * Both listeners forward exceptions here; the dialog must be closed first or it would stay on
     * screen after the base class reports the error.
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
     * Returns true only when the username is non-empty and PublicUtil accepts it as either an
     * email or a phone number; otherwise it shows exactly one warning toast and returns false.
     */
    private boolean checkVcodeArgs() { // 获取验证码时，检测参数合法性
        boolean flag = false;
        if (TextUtils.isEmpty(mUsername)) {
            Toasty.warning(getActivity(),getString(R.string.ppc_register_usn_null_tips),Toast.LENGTH_SHORT,true).show();
        } else if (!PublicUtil.isEmail(mUsername) && !PublicUtil.isPhoneNum(mUsername)) {
            Toasty.warning(getActivity(),getString(R.string.ppc_register_usn_error_tips),Toast.LENGTH_SHORT,true).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: username, code,
     * password, confirmation, equality, then length 6 to 20 inclusive on the trimmed password. For
     * example, "12345" typed twice fails on length, "123456" passes, and a mismatch is reported
     * before any length problem.
     */
    private boolean checkRegisterArgs() { // 注册提交时，检测参数合法性
        boolean flag = false;
        if (TextUtils.isEmpty(mUsername)) {
            Toasty.warning(getActivity(),getString(R.string.ppc_register_usn_null_tips),Toast.LENGTH_SHORT,true).show();
        } else if (TextUtils.isEmpty(mVCode)) {
            Toasty.warning(getActivity(),getString(R.string.ppc_register_vcode_null_tips),Toast.LENGTH_SHORT,true).show();
        } else if (TextUtils.isEmpty(mPassword)) {
            Toasty.warning(getActivity(),getString(R.string.ppc_register_pwd_null_tips),Toast.LENGTH_SHORT,true).show();
        } else if (TextUtils.isEmpty(mPwdAgain)) {
            Toasty.warning(getActivity(),getString(R.string.ppc_register_pwda_null_tips),Toast.LENGTH_SHORT,true).show();
        } else if (!mPassword.equals(mPwdAgain)) {
            Toasty.warning(getActivity(),getString(R.string.ppc_register_pwd_variant_tips),Toast.LENGTH_SHORT,true).show();
        } else if (mPassword.length() < 6 || mPassword.length() > 20) {
            Toasty.warning(getActivity(),getString(R.string.ppc_register_pwd_length_tips),Toast.LENGTH_SHORT,true).show();
        } else {
            flag = true;
        }
        return flag;
    }

}
