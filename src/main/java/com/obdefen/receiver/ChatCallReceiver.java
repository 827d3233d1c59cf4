/*
 * Turns an incoming-call broadcast into the matching call screen, and does nothing unless an
 * account is logged in. The caller and call type come from the "from" and "type" extras.
 */
package com.obdefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obdefen.api.utils.AccountManager;
import com.obdefen.ui.chat.VideoCallActivity;
import com.obdefen.ui.chat.VoiceCallActivity;

public class ChatCallReceiver extends BroadcastReceiver {

    private static final String TAG = ChatCallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AccountManager accountManager = AccountManager.getInstance(context);
        if (!accountManager.checkLogin()) {
            return; // Do nothing if not login
        }
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");

        // Any other type, including a missing "type" extra, falls through to the voice call
        // screen.
        if ("video".equals(type)) { // Video call request
            VideoCallActivity.showCallIn(context, from);
        } else {
            VoiceCallActivity.showCallIn(context, from);
        }

        Log.d(TAG + "[onReceive]", "^o^ -- App received a incoming call. User:" + from + ";Type:" + type);
    }

}
