/*
 * Keeps draft data for a tutor application in its own private SharedPreferences file, separate
 * from the account file. updateInfo writes four image paths together, and getpath reads them back
 * as one BTImagePath. The id card value, video, note, tag, and language id and name each have
 * their own setter and getter. Getters return "" for anything never saved, and no write here
 * checks login.
 */
package com.obdefen.api.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obdefen.api.data.BTImagePath;

/**
 * Become a teacher the image address is temporarily saved
 */
public class ImagePathManager {

    private static final String SP_ACCOUNT_INFO = "ppc_become_tutor_image";

    private static ImagePathManager instance;

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    private ImagePathManager(Context context) {
        mContext = context;
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(SP_ACCOUNT_INFO,
                    Context.MODE_PRIVATE);
        }
    }

    public static ImagePathManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new ImagePathManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public BTImagePath getpath() {
        BTImagePath path = new BTImagePath();
        // path1 to path4 map in order to "credentials1", "credentials2", "iqualification1" and
        // "iqualification2", matching the parameter order of updateInfo.
        path.setPath1(mSharedPreferences.getString("credentials1", ""));
        path.setPath2(mSharedPreferences.getString("credentials2", ""));
        path.setPath3(mSharedPreferences.getString("iqualification1", ""));
        path.setPath4(mSharedPreferences.getString("iqualification2", ""));
        return path;
    }

    public String getidcard() {
        return mSharedPreferences.getString("idcard", "");
    }
    public String getcideopath() {
        return mSharedPreferences.getString("video", "");
    }

    public String getIntroduction() {
        return mSharedPreferences.getString("tutornote", "");
    }

    /**
     * Stored under "video", the key that getcideopath reads.
     */
    public void updateTutorVideo(String image) {
        Editor editor = mSharedPreferences.edit();
        editor.putString("video", image);
        editor.commit();
    }

    /**
     * Stores its argument under "idcard", which getidcard returns, and leaves AccountManager's
     * "tutor_status" untouched.
     */
    public void updateTutorStatus(String status) {
            Editor editor = mSharedPreferences.edit();
            editor.putString("idcard", status);
            editor.commit();
    }
    public void updateTutorTag(String tag) {
        Editor editor = mSharedPreferences.edit();
        editor.putString("tag", tag);
        editor.commit();
    }
    public void updateTutornote(String tutornote) {
        Editor editor = mSharedPreferences.edit();
        editor.putString("tutornote", tutornote);
        editor.commit();
    }

    public String gettag() {
        return mSharedPreferences.getString("tag", "");
    }
    /**
     * All four keys go out in one commit, so getpath never sees old and new paths from this call
     * mixed together.
     */
    public void updateInfo(String path1, String path2, String path3, String path4) {
            Editor editor = mSharedPreferences.edit();
            editor.putString("credentials1", path1);
            editor.putString("credentials2", path2);
            editor.putString("iqualification1", path3);
            editor.putString("iqualification2", path4);
            editor.commit();
    }

    /**
     * Saved together, and read separately by getlanid and getlanname.
     */
    public void updateTutorlan(String id, String name) {
        Editor editor = mSharedPreferences.edit();
        editor.putString("lanid", id);
        editor.putString("lanname", name);
        editor.commit();
    }

    public String getlanname() {
        return mSharedPreferences.getString("lanname", "");
    }
    public String getlanid() {
        return mSharedPreferences.getString("lanid", "");
    }

    /**
     * Empties only this draft file and leaves the account file as it is.
     */
    public void clear() {
        Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
