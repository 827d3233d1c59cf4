/*
 * Every helper here goes through getActivity(), so it should only be called while the fragment is
 * attached; finish, getIntent and setResult throw a NullPointerException otherwise. API callbacks
 * go to the host when it implements ApiInvokeListener, and otherwise become a short toast.
 */
package com.obdefen.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obdefen.api.ApiError;
import com.obdefen.api.ApiInvokeListener;
import com.obdefen.util.AppResUtil;
import com.prirovio.partner.R;

/**
 * Fragment 基类. 宿主 Activity 的 finish/getIntent/setResult 的简写; 错误交给宿主处理 (BaseActivity:
 * 提示, 1052 时退出登录), 宿主不处理时只提示.
 */
public class BaseFragment extends Fragment implements ApiInvokeListener {

    /**
     * BaseActivity 收到返回键时先调用; 返回 true 表示已处理, Activity 不再关闭
     */
    public boolean onBackPressed() {
        // By default the Activity handles back as usual; subclasses override this to consume the
        // key.
        return false;
    }

    public void finish() {
        getActivity().finish();
    }

    public Intent getIntent() {
        return getActivity().getIntent();
    }

    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    @Override
    public void onException(String api, Exception e) {
        FragmentActivity activity = getActivity();
        // Only a host that implements ApiInvokeListener takes over; when the fragment is detached
        // and the activity is null, the error is dropped.
        if (activity instanceof ApiInvokeListener) {
            ((ApiInvokeListener) activity).onException(api, e);
        } else if (activity != null) {
            // The generic exception text plus the exception's class name, for example
            // ":SocketTimeoutException".
            showToast(getString(R.string.ppc_comm_exception) + ":" + e.getClass().getSimpleName());
        }
    }

    @Override
    public void onApiError(String api, ApiError error) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ApiInvokeListener) {
            ((ApiInvokeListener) activity).onApiError(api, error);
        } else if (activity != null) {
            // AppResUtil turns the error code into readable text.
            showToast(AppResUtil.getApiErrorMsg(activity, error.getErrorCode()));
        }
    }

    protected void showToast(CharSequence msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int rId) {
        Toast.makeText(getActivity(), rId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 收起软键盘
     */
    protected void hideSoftKeyboard() {
        View focus = getActivity().getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
