/*
 * Lazily created, process-wide holder of the system NotificationManager, which posts HeadsUp
 * notifications under an id the caller chooses.
 */
package com.obdefen.widget.HeadUp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.prirovio.partner.R;

/**
 * 通过系统 NotificationManager 发出 HeadsUp
 */
public class HeadsUpManager {

    static final String CHANNEL_ID = "heads_up";

    private static HeadsUpManager instance;

    private final NotificationManager mNotificationManager;

    private HeadsUpManager(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, where a notification must name one; this id is the
        // same CHANNEL_ID that the HeadsUp builder sets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.ppc_heads_up_channel), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static synchronized HeadsUpManager getInstant(Context context) {
        if (instance == null) {
            // The application context is kept because the single instance outlives whatever
            // component first asks for it.
            instance = new HeadsUpManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 同一 id 的新通知替换旧的
     */
    public void notify(int id, HeadsUp headsUp) {
        mNotificationManager.notify(id, headsUp.getNotification());
    }
}
