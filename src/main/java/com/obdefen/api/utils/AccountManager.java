/*
 * Stores one logged-in account in the private SharedPreferences file "ppc_account_info" and reads
 * it back. saveAccountInfo writes every Account field, and getAccount rebuilds an Account using ""
 * or -1 for missing keys. Each update method changes its keys only after checkLogin finds complete
 * credentials. When they are incomplete, checkLogin wipes the whole file, so a call to getToken or
 * to an update method on an incomplete store also clears the stored video path. Every write uses
 * commit, which writes synchronously.
 */
package com.obdefen.api.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obdefen.api.data.Account;

/**
 * account info storage.
 */
public class AccountManager {

    private static final String SP_ACCOUNT_INFO = "ppc_account_info";

    /**
     * One instance per process, created lazily by getInstance and holding the application context.
     */
    private static AccountManager instance;

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    private AccountManager(Context context) {
        mContext = context;
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(SP_ACCOUNT_INFO,
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check stops
     * two threads that both saw null from creating two instances. The application context is kept
     * instead of the caller's context, so an Activity passed in is not retained.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void saveAccountInfo(Account account) {
        Editor editor = mSharedPreferences.edit();

        // These keys must match the ones read in getAccount, and the country field is stored under
        // "from".
        editor.putString("id", account.id);
        editor.putString("token", account.token);
        editor.putString("nickname", account.nickname);
        editor.putString("face_file", account.faceFile);
        editor.putString("hx_username", account.hxUsername);
        editor.putString("hx_password", account.hxPassword);
        editor.putInt("activation_status", account.activationStatus);
        editor.putInt("tutor_status", account.tutorStatus);
        editor.putString("age", account.age);
        editor.putString("from", account.country);
        editor.putString("sex", account.sex);
        editor.putInt("isPartnerShow", account.isPartnerShow);
        editor.putInt("isTutorShow", account.isTutorShow);

        editor.commit();
    }

    /**
     * With an empty store, this returns "" and -1 values, and checkValid on that result is false.
     */
    public Account getAccount() {
        Account account = new Account();
        account.id = mSharedPreferences.getString("id", "");
        account.token = mSharedPreferences.getString("token", "");
        account.nickname = mSharedPreferences.getString("nickname", "");
        account.faceFile = mSharedPreferences.getString("face_file", "");
        account.hxUsername = mSharedPreferences.getString("hx_username", "");
        account.hxPassword = mSharedPreferences.getString("hx_password", "");
        account.activationStatus = mSharedPreferences.getInt("activation_status", -1);
        account.tutorStatus = mSharedPreferences.getInt("tutor_status", -1);
        account.country = mSharedPreferences.getString("from", "");
        account.age = mSharedPreferences.getString("age", "");
        account.sex = mSharedPreferences.getString("sex", "");
        account.isPartnerShow = mSharedPreferences.getInt("isPartnerShow", -1);
        account.isTutorShow = mSharedPreferences.getInt("isTutorShow", -1);
        return account;
    }

    /**
     * This and each later update do nothing when checkLogin fails, and by then the file has
     * already been cleared.
     */
    public void updateTutorStatus(int status) {
        if (checkLogin()) {
            Editor editor = mSharedPreferences.edit();
            editor.putInt("tutor_status", status);
            editor.commit();
        }
    }

    public void updateisPartnerShow(int isPartnerShow) {
        if (checkLogin()) {
            Editor editor = mSharedPreferences.edit();
            editor.putInt("isPartnerShow", isPartnerShow);
            editor.commit();
        }
    }

    public void updateisTutorShow(int isTutorShow) {
        if (checkLogin()) {
            Editor editor = mSharedPreferences.edit();
            editor.putInt("isTutorShow", isTutorShow);
            editor.commit();
        }
    }

    public void updateInfo(String nickname, String age, String country, String sex) {
        if (checkLogin()) {
            Editor editor = mSharedPreferences.edit();
            editor.putString("nickname", nickname);
            editor.putString("age", age);
            editor.putString("from", country);
            editor.putString("sex", sex);
            editor.commit();
        }
    }

    public void updatefaceFile(String faceFile) {
        if (checkLogin()) {
            Editor editor = mSharedPreferences.edit();
            editor.putString("face_file", faceFile);
            editor.commit();
        }
    }

    /**
     * "video_path" is not part of Account, and it is removed together with everything else by
     * clearLoginInfo.
     */
    public void updatevideo(String videoPath) {
        if (checkLogin()) {
            Editor editor = mSharedPreferences.edit();
            editor.putString("video_path", videoPath);
            editor.commit();
        }
    }

    public String getVideoPath() {
        return mSharedPreferences.getString("video_path", "");
    }

    /**
     * Returns null, not "", when not logged in. For example, an empty stored token fails the
     * check, the file is cleared and null is returned.
     */
    public String getToken() {
        return checkLogin() ? getAccount().token : null;
    }

    /**
     * check login state.
     */
    public boolean checkLogin() {
        Account account = getAccount();
        if (account.checkValid()) {
            return true;
        } else {
            clearLoginInfo();
            return false;
        }
    }

    /**
     * Removes every key in the file, not only the credentials.
     */
    public void clearLoginInfo() {
        Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
