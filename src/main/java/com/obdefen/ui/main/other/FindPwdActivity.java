/*
 * Lets a user reset a forgotten password by first requesting a verification code for an email or
 * phone number, then submitting that code with a new password typed twice. The code request posts
 * the account name to getVCode. On success the code link is disabled and a 30-second
 * CountDownTimer relabels it each second until onFinish makes it clickable again. Submission is
 * checked locally by checkRegisterArgs, then posted to resetPwd; success shows a toast and closes
 * the screen. One progress dialog is shared by both requests and is dismissed by the listeners or
 * by this activity's onException/onApiError overrides.
 */
package com.obdefen.ui.main.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.RegisterUser;
import com.obdefen.data.UserInfo;
import com.obdefen.ui.BaseActivity;
import com.obdefen.ui.account.AccountsActivity;
import com.obdefen.util.PublicUtil;

import java.util.HashMap;
import java.util.Map;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Client from ApiClient.getInstance; both requests go through it with a path, a parameter map,
     * a result class and a listener.
     */
    private ApiClient mApiClient;
    private EditText mEtUsername;
    private EditText mEtVCode;
    private EditText mEtPassword;
    private EditText mEtPwdAgain;
    private Button mBtnSubmit;
    private TextView mTvVCode, mTvVariant;
    private ImageView mBackBtn;
    private CheckBox mCbAgree;
    private ProgressDialog mPgDialog;
    private CountDownTimer mTimeCount;

    /**
     * Trimmed copies of the inputs, taken at click time; the checks and the request parameters
     * read these fields rather than the EditTexts.
     */
    private String mUsername;
    private String mVCode;
    private String mPassword;
    private String mPwdAgain;

    /**
     * Countdown length in milliseconds (30 s); with the 1000 ms interval below, the link shows the
     * whole seconds left.
     */
    private static final int TIME_COUNT = 30 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApiClient = ApiClient.getInstance(this);
        setContentView(R.layout.fragment_find_pwd_phone);

        // Only started after a successful code request, by which time mTvVCode has been looked up
        // below.
        mTimeCount = new CountDownTimer(TIME_COUNT, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 29500 ms left shows as 29.
                mTvVCode.setText(getString(R.string.ppc_register_vcode_time, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mTvVCode.setText(R.string.ppc_register_vcode_get);
                // Undoes the setClickable(false) from VcodeApiListener.onComplete so the user can
                // ask for a new code.
                mTvVCode.setClickable(true);
            }
        };

        mEtUsername = (EditText) findViewById(R.id.et_register_username);
        mEtPassword = (EditText) findViewById(R.id.et_register_pwd);
        mEtPwdAgain = (EditText) findViewById(R.id.et_register_pwd_again);
        mEtVCode = (EditText) findViewById(R.id.et_register_vcode);
        mBackBtn= (ImageView)findViewById(R.id.forget_pwd_back);
        // The back image closes the screen directly instead of going through onClick.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvVCode = (TextView) findViewById(R.id.tv_register_vcode);
        mTvVariant = (TextView) findViewById(R.id.tv_register_pwd_variant);
        mCbAgree = (CheckBox) findViewById(R.id.cb_register_agree);
        mBtnSubmit = (Button) findViewById(R.id.btn_register_submit);

        mPgDialog = new ProgressDialog(this);
        // Only the code link and the submit button are routed to onClick.
        mTvVCode.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        // Touches outside the dialog do not close it while a request runs.
        mPgDialog.setCanceledOnTouchOutside(false);

        // Live mismatch hint: the label shows only when the confirm field is non-empty and
        // differs, e.g. password "abc123" against confirm "abc12"; an empty confirm field hides
        // it. Untrimmed text is compared here, while submission compares trimmed text.
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwda = mEtPwdAgain.getEditableText().toString();
                if (!TextUtils.isEmpty(pwda) && !pwda.equals(s.toString())) {
                    mTvVariant.setVisibility(View.VISIBLE);
                } else {
                    mTvVariant.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirror of the password watcher, comparing the confirm field against the password field.
        mEtPwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = mEtPassword.getEditableText().toString();
                if (!TextUtils.isEmpty(pwd) && !pwd.equals(s.toString())) {
                    mTvVariant.setVisibility(View.VISIBLE);
                } else {
                    mTvVariant.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_bar_back:
                finish();
                break;

            /* 获取验证码 */
            case R.id.tv_register_vcode:
                // Only the account name is needed for a code request; the other fields are read on
                // submit.
                mUsername = mEtUsername.getText().toString().trim();
                if (checkVcodeArgs()) {
                    mPgDialog.setMessage(getString(R.string.ppc_register_sending));
                    mPgDialog.show();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("snname", mUsername);
                    params.put("type", "2");
                    // The dialog opened above is closed by VcodeApiListener or, on an exception,
                    // by this activity's onException.
                    mApiClient.invoke("app/validate/getVCode.json", params, ApiStatus.class, new VcodeApiListener());
                }

                break;

            case R.id.btn_register_submit:
                // All four inputs are re-read and trimmed on every submit so the checks see the
                // current text.
                mUsername = mEtUsername.getText().toString().trim();
                mVCode = mEtVCode.getText().toString().trim();
                mPassword = mEtPassword.getText().toString().trim();
                mPwdAgain = mEtPwdAgain.getText().toString().trim();
                if (checkRegisterArgs()) {
                    mPgDialog.setMessage(getString(R.string.ppc_register_submit_doing));
                    mPgDialog.show();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("snname", mUsername);
                    params.put("vCode", mVCode);
                    // newpwd uses the confirm value, which equals mPassword once checkRegisterArgs
                    // has passed.
                    params.put("newpwd", mPwdAgain);
                    mApiClient.invoke("app/resetPwd.json", params, UserInfo.class,
                            new ApiCompleteListener<UserInfo>() {

                                @Override
                                public void onException(String api, Exception ex) {
                                    // A failed reset closes the dialog and reports the error. The
                                    // screen stays open so the user can retry.
                                    if (mPgDialog.isShowing()) {
                                        mPgDialog.dismiss();
                                    }
                                    FindPwdActivity.this.onException(api, ex);
                                }

                                @Override
                                public void onApiError(String api, ApiError err) {
                                    if (mPgDialog.isShowing()) {
                                        mPgDialog.dismiss();
                                    }
                                    // The activity-level handler dismisses again only if still
                                    // showing, so the second check is harmless.
                                    FindPwdActivity.this.onApiError(api, err);
                                }

                                @Override
                                public void onComplete(String api, UserInfo data) {
                                    if (mPgDialog.isShowing()) {
                                        mPgDialog.dismiss();
                                    }
                                    // On success the screen closes; no result is set for the
                                    // caller.
                                    showToast(R.string.ppc_find_email_update_sucess);
                                    finish();
                                }
                            });
                }

                break;
        }
    }

    /**
     * Closes the progress dialog before BaseActivity's own exception handling, covering listeners
     * that only delegate here.
     */
    @Override
    public void onException(String api, Exception ex) {
        if (mPgDialog.isShowing()) {
            mPgDialog.dismiss();
        }
        super.onException(api, ex);
    }

    @Override
    public void onApiError(String api, ApiError err) {
        if (mPgDialog.isShowing()) {
            mPgDialog.dismiss();
        }
        super.onApiError(api, err);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the link after the activity is destroyed.
        mTimeCount.cancel();
        super.onDestroy();
    }

    /**
     * Returns true only for a non-empty name that PublicUtil accepts as either an email address or
     * a phone number; otherwise shows one matching toast.
     */
    private boolean checkVcodeArgs() {
        boolean result = false;
        if (TextUtils.isEmpty(mUsername)) {
            showToast(R.string.ppc_register_usn_null_tips);
        } else if (!PublicUtil.isEmail(mUsername) && !PublicUtil.isPhoneNum(mUsername)) {
            showToast(R.string.ppc_register_usn_error_tips);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted: empty name, code,
     * password, confirm, then mismatch, then length. Length is counted on trimmed text and must be
     * 6 to 16 inclusive, so "abc12" (5) fails and "abcdef" (6) passes.
     */
    private boolean checkRegisterArgs() {
        boolean result = false;
        if (TextUtils.isEmpty(mUsername)) {
            showToast(R.string.ppc_register_usn_null_tips);
        } else if (TextUtils.isEmpty(mVCode)) {
            showToast(R.string.ppc_register_vcode_null_tips);
        } else if (TextUtils.isEmpty(mPassword)) {
            showToast(R.string.ppc_register_pwd_null_tips);
        } else if (TextUtils.isEmpty(mPwdAgain)) {
            showToast(R.string.ppc_register_pwda_null_tips);
        } else if (!mPassword.equals(mPwdAgain)) {
            showToast(R.string.ppc_register_pwd_variant_tips);
        } else if (mPassword.length() < 6 || mPassword.length() > 16) {
            showToast(R.string.ppc_register_pwd_length_tips);
        } else {
            result = true;
        }

        return result;
    }

    private class VcodeApiListener implements ApiCompleteListener<ApiStatus> {

        @Override
        public void onException(String api, Exception ex) {
            // No dismissal here; the activity's onException override closes the dialog.
            FindPwdActivity.this.onException(api, ex);
        }

        @Override
        public void onApiError(String api, ApiError err) {
            if (mPgDialog.isShowing()) {
                mPgDialog.dismiss();
            }
            // Error code 1053 gets its own toast and a jump to the login screen via
            // AccountsActivity.showLogin; every other code goes to the activity's generic handler.
            if (err.getErrorCode() == 1053) {
                showToast(R.string.ppc_register_no_num);
                AccountsActivity.showLogin(FindPwdActivity.this);
            } else {
                FindPwdActivity.this.onApiError(api, err);
            }
        }

        @Override
        public void onComplete(String api, ApiStatus data) {
            if (mPgDialog.isShowing()) {
                mPgDialog.dismiss();
            }
            // Only status 1 starts the countdown and locks the link; any other status toasts a
            // failure and leaves the link clickable for another try.
            if (data.status == 1) {
                mTvVCode.setClickable(false);
                mTimeCount.start();
                showToast(R.string.ppc_register_sended);
            } else {
                showToast(R.string.ppc_register_send_fail);
            }
        }
    }

    private class RegisterApiListener implements ApiCompleteListener<RegisterUser> {

        @Override
        public void onException(String api, Exception ex) {
            FindPwdActivity.this.onException(api, ex);
        }

        @Override
        public void onApiError(String api, ApiError err) {
            FindPwdActivity.this.onApiError(api, err);
        }

        @Override
        public void onComplete(String api, RegisterUser data) {
            if (mPgDialog.isShowing()) {
                mPgDialog.dismiss();
            }
            showToast(R.string.ppc_register_success);
            Intent i = getIntent();
            i.putExtra("username", mUsername);
            i.putExtra("password", mPassword);
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
