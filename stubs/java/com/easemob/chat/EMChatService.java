// Stand-in for the chat SDK's service (com.easemob.chat.EMChatService, 2.x API).
package com.easemob.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** EMChatManager starts the app's service of this type, declared in its manifest, once chat is logged in. */
public class EMChatService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
