/*
 * Holds process-wide chat settings in one lazily created instance: the profile provider that
 * message rows ask for a nick and avatar, and the notifier built by init. Callers must run init
 * before getNotifier, which returns null until then.
 */
package com.obdefen.ui.easeui;

import android.app.Activity;
import android.content.Context;

import com.obdefen.ui.easeui.domain.EaseUser;
import com.obdefen.ui.easeui.model.EaseNotifier;

/**
 * 聊天界面的全局设置: 用户资料提供者, 新消息提示
 */
public class EaseUI {

    private static EaseUI instance;

    private EaseUserProfileProvider userProvider;
    private EaseNotifier notifier;

    /**
     * 按环信用户名给出昵称和头像
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    /**
     * Synchronized so that two threads calling it for the first time at once still share one
     * instance.
     */
    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized boolean init(Context context) {
        // Only the application context reaches the notifier, which lives as long as this singleton
        // rather than any one activity.
        notifier = new EaseNotifier(context.getApplicationContext());
        return true;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    /**
     * 聊天界面打开和关闭时调用; 这里没有谁需要知道哪些聊天界面开着
     */
    public void pushActivity(Activity activity) {
    }

    public void popActivity(Activity activity) {
    }
}
