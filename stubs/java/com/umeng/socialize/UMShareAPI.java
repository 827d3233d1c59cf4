// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), a sign-in service: getPlatformInfo answers with the identity that the setting signin.weixin or signin.qq ("uid,name,iconurl") gives, or with an error where it is not set, as a phone without that app does.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_INFO = 2;

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final String setting = System.getProperty("signin." + platform.name().toLowerCase(Locale.US));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (setting == null || setting.isEmpty()) {
                    listener.onError(platform, ACTION_GET_INFO, new IllegalStateException(platform + " is not installed"));
                    return;
                }
                String[] parts = setting.split(",", 3);
                Map<String, String> data = new HashMap<>();
                data.put("uid", parts[0]);
                data.put("openid", parts[0]);
                data.put("name", parts.length > 1 ? parts[1] : "");
                data.put("iconurl", parts.length > 2 ? parts[2] : "");
                listener.onComplete(platform, ACTION_GET_INFO, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
