/*
 * Alerts the user to a new chat message by vibrating and, when the ringer is in normal mode,
 * playing the default notification sound. Both entry points share lastNotifyTime, so an alert
 * within one second of the previous one is dropped.
 */
package com.obdefen.ui.easeui.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;

/**
 * 新消息提示: 振动并播放系统通知音, 一秒内只提示一次, 静音模式下不提示
 */
public class EaseNotifier {

    /**
     * Vibrator pattern: wait 0 ms, buzz 180 ms, pause 80 ms, buzz 120 ms.
     */
    private static final long[] VIBRATE_PATTERN = {0, 180, 80, 120};

    private final AudioManager audioManager;
    private final Vibrator vibrator;
    private final Ringtone ringtone;
    private long lastNotifyTime;

    public EaseNotifier(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    /**
     * 当前聊天的新消息
     */
    public void viberateAndPlayTone(EMMessage message) {
        // Example: messages at t=0 and t=600 ms give one alert, and the next alert needs t of at
        // least 1000 ms. Silent mode returns before the timestamp is updated.
        if (System.currentTimeMillis() - lastNotifyTime < 1000
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        // -1 plays the pattern once without repeating. Vibrate mode gets this buzz but no sound.
        vibrator.vibrate(VIBRATE_PATTERN, -1);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    /**
     * 别的会话的新消息 (聊天界面在前台, 不发通知)
     */
    public void onNewMsg(EMMessage message) {
        viberateAndPlayTone(message);
    }
}
