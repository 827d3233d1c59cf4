/*
 * Wraps one built Notification for HeadsUpManager to post. The nested Builder presets the heads-up
 * channel and high priority, and buildHeadUp builds and wraps in one step. setSticky then sets or
 * clears FLAG_NO_CLEAR on that notification, so it has to be called before the manager posts it.
 */
package com.obdefen.widget.HeadUp;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * 悬浮通知: 一条高优先级的通知, 由 HeadsUpManager 发出
 */
public class HeadsUp {

    private final Notification mNotification;

    private HeadsUp(Notification notification) {
        mNotification = notification;
    }

    /**
     * 常驻: 点击之前不会被"清除全部"清掉
     */
    public void setSticky(boolean sticky) {
        if (sticky) {
            mNotification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            mNotification.flags &= ~Notification.FLAG_NO_CLEAR;
        }
    }

    Notification getNotification() {
        return mNotification;
    }

    public static class Builder extends NotificationCompat.Builder {

        public Builder(Context context) {
            super(context, HeadsUpManager.CHANNEL_ID);
            setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        public HeadsUp buildHeadUp() {
            return new HeadsUp(build());
        }
    }
}
