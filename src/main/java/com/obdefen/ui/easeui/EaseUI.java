package com.obdefen.ui.easeui;

import android.app.Activity;
import android.content.Context;

import com.obdefen.ui.easeui.domain.EaseUser;
import com.obdefen.ui.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面的全局设置: 用户资料提供者, 新消息提示, 前台的聊天界面
 */
public class EaseUI {

    private static EaseUI instance;

    private EaseUserProfileProvider userProvider;
    private EaseNotifier notifier;
    private final List<Activity> activityList = new ArrayList<>();

    /**
     * 按环信用户名给出昵称和头像
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized boolean init(Context context) {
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

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 是否有聊天界面在前台
     */
    public boolean hasForegroundActivies() {
        return !activityList.isEmpty();
    }
}
