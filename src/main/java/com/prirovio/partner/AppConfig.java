/*
 * Keeps app settings in a private "app_config" preferences file behind one shared instance; the
 * welcome version is written by setWelcomeShowed and read by getWelcomeShowedVerNum.
 */
package com.prirovio.partner;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    private static AppConfig instance;

    private static final String SP_APP_CONFIG = "app_config";

    private AppConfig(Context context) {
        mContext = context;
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(SP_APP_CONFIG,
                    Context.MODE_PRIVATE);
        }
    }

    public static AppConfig getInstance(Context context) {
        if (null == instance) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    // Stores the application context, not the caller's, so a passed Activity is
                    // not kept alive by the singleton.
                    instance = new AppConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 设置欢迎界面广告已经显示过_N_版本号,避免重复显示
     */
    public void setWelcomeShowed(int verNum) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("welcome_ver_num", verNum);
        // commit writes synchronously, so the value is saved before the method returns.
        editor.commit();
    }


    /**
     * 获取已经显示过的欢迎界面版本号
     */
    public int getWelcomeShowedVerNum() {
        // Gives -1 until setWelcomeShowed has been called.
        return mSharedPreferences.getInt("welcome_ver_num", -1);
    }
}
