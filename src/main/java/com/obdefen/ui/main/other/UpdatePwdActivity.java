/*
 * Lets a signed-in user change their password. Three input fields are read and checked locally,
 * then sent to the server. If the server accepts the change, the app logs the account out on the
 * server, signs out of the chat service, clears the stored login and closes the screen. onClick
 * drives the update request, and outLoginApi runs only from that request's success callback, so
 * logout happens strictly after the server accepts the change. Network and API failures from both
 * requests go to the base activity's onException and onApiError handlers.
 */
package com.obdefen.ui.main.other;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Opinon;
import com.obdefen.data.SMSCode;
import com.obdefen.ui.base.BaseActivity;
import com.obdefen.util.PublicUtil;

import java.util.HashMap;
import java.util.Map;

//修改密码
public class UpdatePwdActivity extends BaseActivity implements OnClickListener {
    private TextView mTitleCenter;
    private ImageView mTitleLeft, mTitleRigth;

    private Button mUpdateBtn;

    private EditText mBeforPwd, mNewPwd, mNewRePwd;

    /**
     * Assigned in initContent and used for both the update and the logout requests, so initContent
     * must run before any click is handled.
     */
    private ApiClient mApiClient;

    /**
     * Hold the last text read from the three inputs; checkPwd overwrites them on every call, and
     * onClick reads them again just before building the request.
     */
    private String tvBeforPwd;
    private String tvNewPwd;
    private String tvNewRePwd;

    @Override
    protected boolean isUmengRecordActivity() {
        return true;
    }

    @Override
    protected void initContent() {

        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_pwd);
        mTitleLeft = (ImageView) findViewById(R.id.title_left);
        mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
        mTitleCenter = (TextView) findViewById(R.id.title_center);
        // The left title icon works as a back button: it closes the screen without sending
        // anything.
        mTitleLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mApiClient = ApiClient.getInstance(mContext);

        mBeforPwd = (EditText) findViewById(R.id.update_before_pwd);
        mNewPwd = (EditText) findViewById(R.id.update_new_pwd);
        mNewRePwd = (EditText) findViewById(R.id.update_new_repwd);

        mUpdateBtn = (Button) findViewById(R.id.update_pwd_btn);
        mUpdateBtn.setOnClickListener(this);

        // The right icon is hidden, so the title bar shows only the back icon and the title text.
        mTitleLeft.setImageResource(R.drawable.fragment_chat);
        mTitleRigth.setVisibility(View.GONE);

        mTitleCenter.setText(R.string.ppc_update_pwd_text);


    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing connection only shows a toast; the return just ends onResume, and the screen
        // and its button stay usable.
        if (!PublicUtil.isConn(this)) {
            PublicUtil.showToast(this, getString(R.string.ppc_conection_wrong));
            return;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 修改密码
            case R.id.update_pwd_btn:
                // Field values are used only after validation passes; a failed check has already
                // shown its own toast.
                if (checkPwd()) {
                    tvBeforPwd = mBeforPwd.getText().toString();
                    tvNewPwd = mNewPwd.getText().toString();
                    tvNewRePwd = mNewRePwd.getText().toString();
                    Map<String, String> params = new HashMap<String, String>();
                    // Requires a logged-in account, because its id is sent as loginId.
                    params.put("loginId", AccountManager.getInstance(mContext).getAccount().id);
                    params.put("oldpwd", tvBeforPwd);
                    // newpwd is taken from the confirmation field, which checkPwd has already
                    // required to equal the new-password field, so both hold the same text here.
                    params.put("newpwd", tvNewRePwd);
                    // The fields are read and checked again; if this second check fails, the
                    // generic update-failed toast is shown and no request goes out.
                    if (checkPwd()) {

                        mApiClient.invoke("app/usercenter/updatePwd.json", params, Opinon.class,
                                new ApiCompleteListener<Opinon>() {

                                    @Override
                                    public void onException(String api, Exception e) {
                                        // On failure the base-class handlers report the error and
                                        // no logout is attempted.
                                        UpdatePwdActivity.this.onException(api, e);
                                    }

                                    @Override
                                    public void onApiError(String api, ApiError error) {
                                        UpdatePwdActivity.this.onApiError(api, error);
                                    }

                                    @Override
                                    public void onComplete(String api, Opinon data) {
                                        // Success is announced first, then the logout chain
                                        // starts.
                                        PublicUtil.showToast(mContext, getString(R.string.ppc_public_pwd_update_success));
                                        outLoginApi();

                                    }
                                });

                    } else {
                        PublicUtil.showToast(mContext, getString(R.string.ppc_public_update_pwd_fail));
                    }

                }

                break;

            default:
                break;
        }
    }

    /**
     * Ends the session after a password change. It sends a server logout with the same loginId;
     * when that completes it signs out of chat. Only when the chat logout succeeds is the stored
     * login cleared and the screen closed. A chat-logout error reaches an empty onError, so the
     * login info stays and the screen stays open.
     */
    private void outLoginApi() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginId", AccountManager.getInstance(mContext).getAccount().id);

        mApiClient.invoke("app/usercenter/loginout.json", params, SMSCode.class, new ApiCompleteListener<SMSCode>() {

            @Override
            public void onException(String api, Exception e) {
                UpdatePwdActivity.this.onException(api, e);
            }

            @Override
            public void onApiError(String api, ApiError error) {
                UpdatePwdActivity.this.onApiError(api, error);
            }

            @Override
            public void onComplete(String api, SMSCode data) {
                // If the logout response's errorMsg is the text "1054", the old-password-wrong
                // toast is shown, but the chat logout below still runs either way.
                if (data.errorMsg.equals(String.valueOf(1054))) {
                    // 原密码错误
                    PublicUtil.showToast(mContext, getString(R.string.ppc_update_pwd_oldpwd_wrong));
                }

                EMChatManager.getInstance().logout(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // The toast, clearing the login and finish must run on the main thread, so
                        // they are posted with runOnUiThread rather than run inside the chat
                        // callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 执行退出动作.
                                AccountManager.getInstance(mContext).clearLoginInfo();
                                PublicUtil.showToast(mContext, getString(R.string.ppc_public_outlogin_success));
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onError(int code, final String message) {

                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });

            }
        });
    }

    /**
     * Reads the three fields into the tv* fields and applies the rules in order: old password
     * non-empty, new password non-empty, new equals repeat, then new length from 6 to 16
     * inclusive, counted in chars. Only the first failing rule shows a toast, and the method
     * returns false. Example: "abc12" typed twice passes the equality check but has length 5, so
     * the 6-16 toast appears; "abcdef" (length 6) passes, and a 17-char password fails.
     */
    private boolean checkPwd() {
        boolean flag = false;

        tvBeforPwd = mBeforPwd.getText().toString();
        tvNewPwd = mNewPwd.getText().toString();
        tvNewRePwd = mNewRePwd.getText().toString();

        if (TextUtils.isEmpty(tvBeforPwd)) {
            PublicUtil.showToast(mContext, getString(R.string.ppc_update_oldpwd_not_null));
        } else if (TextUtils.isEmpty(tvNewPwd)) {
            PublicUtil.showToast(mContext, getString(R.string.ppc_update_newpwd_not_null));
        } else if (!tvNewPwd.equals(tvNewRePwd)) {
            PublicUtil.showToast(mContext, getString(R.string.ppc_update_renewpwd_not_same));
        } else if (tvNewPwd.length() >= 6 && tvNewPwd.length() <= 16) {
            flag = true;
        } else {
            PublicUtil.showToast(mContext, getString(R.string.ppc_update_pwd_6_16));
        }

        return flag;
    }
}
