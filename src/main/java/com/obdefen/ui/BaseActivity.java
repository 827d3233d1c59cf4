/*
 * Base activity that hides the default title bar, reports sessions and optional page views to
 * Umeng, passes back presses and activity results to the current fragment, and turns API failures
 * into toasts. The current fragment is the BaseFragment attached last or passed to
 * setCurrFragment. API error 1052 also wipes the stored login, image paths and two local tables,
 * then opens the login screen.
 */
package com.obdefen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.Bean.FreeDate;
import com.obdefen.Bean.Lesoon;
import com.obdefen.api.ApiError;
import com.obdefen.api.ApiInvokeListener;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ImagePathManager;
import com.obdefen.ui.account.AccountsActivity;
import com.obdefen.util.AppResUtil;
import com.umeng.analytics.MobclickAgent;

import org.litepal.crud.DataSupport;

/**
 * Activity 基类
 */
public class BaseActivity extends AppCompatActivity implements
        ApiInvokeListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Only ever overwritten with a newer BaseFragment, never reset to null here.
     */
    private BaseFragment mCurrFragment;

    protected boolean isShowDefaultTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any content view is set, since window
        // features cannot be requested after content is added.
        if (!isShowDefaultTitleBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseFragment) {
            mCurrFragment = (BaseFragment) fragment;
        }
    }

    protected void setCurrFragment(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            mCurrFragment = (BaseFragment) fragment;
        }
    }

    /**
     * Subclasses return true to log their simple class name as an Umeng page; session
     * onResume/onPause reporting happens either way.
     */
    protected boolean isUmengRecordActivity() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isUmengRecordActivity()) {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isUmengRecordActivity()) {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        boolean fmBackResult = false;
        if (mCurrFragment != null) {
            final String fragmentName = mCurrFragment.getClass().getSimpleName();
            Log.d(TAG + "[onBackPressed]", "^o^ -- 调用了" + fragmentName + ".onBackPressed()");
            // The fragment returns true when it consumed the press; false lets the activity handle
            // it normally.
            fmBackResult = mCurrFragment.onBackPressed();
        }
        if (!fmBackResult) {
            super.onBackPressed();
        }
    }

    /**
     * Results of a fragment's own requests reach it through super; the others go to the current
     * fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG + "[onActivityResult]", "^o^ -- 调用了BaseActivity.onActivityResult(int, int, Intent)");
        super.onActivityResult(requestCode, resultCode, data);
        // A code the activity started, such as 5, shifts to 0 and is also forwarded to
        // mCurrFragment; a code with upper bits set, such as 0x10005, shifts to 1 and is left to
        // super.
        if (mCurrFragment != null && (requestCode >> 16) == 0) {
            Log.d(TAG + "[onActivityResult]", "^o^ -- 调用了" + mCurrFragment.getClass().getSimpleName() + ".onActivityResult(int, int, Intent)");
            mCurrFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onException(String api, Exception e) {
        // Shows the generic failure text followed by the exception's simple class name.
        showToast(getString(R.string.ppc_comm_exception) + ":"
                + e.getClass().getSimpleName());
    }

    @Override
    public void onApiError(String api, ApiError error) {
        switch (error.getErrorCode()) {
            case 1052:
                AccountManager.getInstance(this).clearLoginInfo();
                ImagePathManager.getInstance(this).clear();
                DataSupport.deleteAll(Lesoon.class);
                DataSupport.deleteAll(FreeDate.class);
                // The error message is shown before the login screen opens; any other code only
                // shows its message.
                showToast(AppResUtil.getApiErrorMsg(this, error.getErrorCode()));
                AccountsActivity.showLogin(this);
                break;
            default:
                showToast(AppResUtil.getApiErrorMsg(this, error.getErrorCode()));
                break;
        }
    }

    /**
     * Both single-argument overloads use Toast.LENGTH_SHORT.
     */
    protected void showToast(CharSequence msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    protected void showToast(int rId) {
        showToast(rId, Toast.LENGTH_SHORT);
    }

    protected void showToast(CharSequence msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    protected void showToast(int rId, int duration) {
        Toast.makeText(this, rId, duration).show();
    }

}
