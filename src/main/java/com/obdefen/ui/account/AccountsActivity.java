/*
 * Hosts every account screen in one activity. The static show methods put an "action" int, plus an
 * Account parcel for the complete step, into the launch intent, and onCreate reads it back to
 * choose the fragment that fills the content area. Both login actions start on the email login
 * fragment. changeLoginType later swaps between cached email and phone login fragments, building
 * each one lazily with the need-result flag that the action implies. Activity results are passed
 * on to UMShareAPI so that third-party sign-in can finish.
 */
package com.obdefen.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.obdefen.api.data.Account;
import com.obdefen.ui.BaseActivity;
import com.umeng.socialize.UMShareAPI;

public class AccountsActivity extends BaseActivity {

    /**
     * The tags let the fragment manager find the login fragments again after the activity is
     * recreated.
     */
    private static final String FRAGMENT_TAG_LOGIN_E = "login_email";
    private static final String FRAGMENT_TAG_LOGIN_P = "login_phone";
    private static final String FRAGMENT_TAG_REGISTER = "register";
    private static final String FRAGMENT_TAG_COMPLETE = "complete";

    /**
     * Values sent under the "action" extra; only these four build a fragment, and any other value
     * closes the activity.
     */
    private static final int ACTION_LOGIN = 11;
    private static final int ACTION_LOGIN_RESULT = 12;
    private static final int ACTION_REGISTER = 21;
    private static final int ACTION_COMPLETE = 30;

    /**
     * Kept after onCreate because changeLoginType checks it to decide whether new login fragments
     * must return a result.
     */
    private int mAction;

    /**
     * Cached so that switching login type back and forth reuses instances; the phone fragment
     * stays null until the first switch to phone.
     */
    private LoginFragment mLoginFragmentEmail;
    private LoginFragment mLoginFragmentPhone;

    /**
     * Starts a plain login with no result, so the fragment is created with isNeedResult false.
     */
    public static void showLogin(Context context) {
        Intent intent = new Intent(context, AccountsActivity.class);
        intent.putExtra("action", ACTION_LOGIN);
        context.startActivity(intent);
    }

    /**
     * The fragment gets isNeedResult true, so after a successful chat login the account comes back
     * to the caller under "data" for requestCode.
     */
    public static void showLogin(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AccountsActivity.class);
        intent.putExtra("action", ACTION_LOGIN_RESULT);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Registration always runs for a result; LoginFragment reads "username" and "password" from it
     * to log in automatically.
     */
    public static void showRegister(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AccountsActivity.class);
        intent.putExtra("action", ACTION_REGISTER);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The account travels as the "account" parcelable extra and is read back in onCreate for
     * CompleteFragment.
     */
    public static void showComplete(Activity activity, int requestCode, Account account) {
        Intent intent = new Intent(activity, AccountsActivity.class);
        intent.putExtra("action", ACTION_COMPLETE);
        intent.putExtra("account", account);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, which matches no case and reaches the default branch.
        mAction = getIntent().getIntExtra("action", 0);
        Fragment fragment = null;
        String fragmentTag = null;
        switch (mAction) {
            case ACTION_LOGIN:
                mLoginFragmentEmail = LoginFragment.newInstance(LoginFragment.LOGIN_TYPE_EMAIL);
                fragment = mLoginFragmentEmail;
                fragmentTag = FRAGMENT_TAG_LOGIN_E;
                break;
            case ACTION_LOGIN_RESULT:
                mLoginFragmentEmail = LoginFragment.newInstance(LoginFragment.LOGIN_TYPE_EMAIL, true);
                fragment = mLoginFragmentEmail;
                fragmentTag = FRAGMENT_TAG_LOGIN_E;
                break;
            case ACTION_REGISTER:
                fragment = RegisterFragment.newInstance();
                fragmentTag = FRAGMENT_TAG_REGISTER;
                break;
            case ACTION_COMPLETE:
                Account account = getIntent().getParcelableExtra("account");
                fragment = CompleteFragment.newInstance(account);
                fragmentTag = FRAGMENT_TAG_COMPLETE;
                break;
            default:
                // Return before the transaction because no fragment was chosen.
                finish();
                return;
        }

        // On recreation the fragment built by the switch is dropped rather than added, so the
        // restored one is not stacked twice on android.R.id.content.
        if (savedInstanceState != null) {
            // The fragment manager has restored the shown fragment; point the cache at it.
            mLoginFragmentEmail = (LoginFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN_E);
            mLoginFragmentPhone = (LoginFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN_P);
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, fragment, fragmentTag);
        ft.commit();
    }


    /**
     * Shows the login fragment for type, reusing the cached instance when one exists; a new one
     * gets need-result true only when the action is ACTION_LOGIN_RESULT. Package-private so that
     * fragments in this package can call it.
     */
    void changeLoginType(int type) {
        Fragment fragment = null;
        String fragmentTag = null;
        switch (type) {
            case LoginFragment.LOGIN_TYPE_EMAIL:
                if (mLoginFragmentEmail == null) {
                    switch (mAction) {
                        case ACTION_LOGIN:
                            mLoginFragmentEmail = LoginFragment.newInstance(LoginFragment.LOGIN_TYPE_EMAIL);
                            break;
                        case ACTION_LOGIN_RESULT:
                            mLoginFragmentEmail = LoginFragment.newInstance(LoginFragment.LOGIN_TYPE_EMAIL, true);
                            break;
                    }
                }
                fragment = mLoginFragmentEmail;
                fragmentTag = FRAGMENT_TAG_LOGIN_E;
                break;
            case LoginFragment.LOGIN_TYPE_PHONE:
                if (mLoginFragmentPhone == null) {
                    switch (mAction) {
                        case ACTION_LOGIN:
                            mLoginFragmentPhone = LoginFragment.newInstance(LoginFragment.LOGIN_TYPE_PHONE);
                            break;
                        case ACTION_LOGIN_RESULT:
                            mLoginFragmentPhone = LoginFragment.newInstance(LoginFragment.LOGIN_TYPE_PHONE, true);
                            break;
                    }
                }
                fragment = mLoginFragmentPhone;
                fragmentTag = FRAGMENT_TAG_LOGIN_P;
                break;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace rather than add keeps a single login form in the content container.
        ft.replace(android.R.id.content, fragment, fragmentTag);
        ft.commit();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the result of the platform's authorization screen to finish the
        // getPlatformInfo call started in LoginFragment.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
