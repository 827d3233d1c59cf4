/*
 * Posts a sticky heads-up notification for a new chat message that arrives while the app is not in
 * the foreground. A listener registered in onCreate looks up the sender's contact through the API.
 * It then loads that contact's avatar with Glide and builds a notification whose tap opens the
 * chat screen with that contact. The text and unread badge are read from the sender's conversation
 * when the avatar load finishes, not when the message arrived. onDestroy unregisters the listener.
 */
package com.obdefen.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatService;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.prirovio.partner.Application;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Contact;
import com.obdefen.data.ContactList;
import com.obdefen.ui.chat.ChatActivity;
import com.obdefen.ui.easeui.utils.EaseCommonUtils;
import com.obdefen.ui.easeui.utils.EaseSmileUtils;
import com.obdefen.util.AppUtil;
import com.obdefen.widget.HeadUp.HeadsUp;
import com.obdefen.widget.HeadUp.HeadsUpManager;

import java.util.HashMap;
import java.util.Map;

public class MyService extends EMChatService implements EMEventListener {
    private static final String TAG = "MyService";
    /**
     * Returned from onStartCommand; 1 is Service.START_STICKY, so the system may recreate the
     * service after killing it.
     */
    private int code = 1;
    /**
     * Application context set in onCreate and used for the foreground check, the chat intent,
     * Glide and the notification builder.
     */
    private Context context;
    private ApiClient mApiClient;
    private Bitmap bitmap;
    // Listener registered in onCreate, removed again in onDestroy
    private EMEventListener mEventListener;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        Log.i(TAG,"onCreate");
        context = Application.getAppContext();
        mApiClient = ApiClient.getInstance(this);
        // The anonymous listener is the one registered here and stored so onDestroy can remove the
        // same instance; the class's own onEvent is not used for this.
        EMChatManager.getInstance().registerEventListener(mEventListener = new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                // 判断是否有新消息
                if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage && !AppUtil.isAppForeground(context)) {
                    EMMessage message = (EMMessage) event.getData();
                    Map<String, String> params = new HashMap<>();
                    // The query value is the sender's chat id prefixed with "0-"; the reply is
                    // then searched for a contact matching message.getFrom().
                    params.put("hxusers", "0-" + message.getFrom());
                    // Kept per event so the avatar callback can read this sender's last message and
                    // unread count.
                    final EMConversation mEmConversation= EMChatManager.getInstance().getConversation(message.getFrom());
                    mApiClient.invoke("app/usercenter/queryUserByHx.json", params, ContactList.class, new ApiCompleteListener<ContactList>() {
                        @Override
                        public void onComplete(String api, ContactList data) {
                            // The contact found by sender id supplies both the chat intent extras
                            // and the notification's title, avatar and id.
                            final Contact mContact = data.getContactByHx(message.getFrom());
                            Log.i(TAG,message.getBody().toString());
                            // Built before the avatar loads and captured by the Glide callback, so
                            // the tap opens ChatActivity with this contact's user info, chat type
                            // 1001, user type "1", id and avatar url.
                            final Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("user", mContact.toUserHxInfo());
                            intent.putExtra("chat_type", 1001);
                            intent.putExtra("user_type", "1");
                            intent.putExtra("id",mContact.id);
                            intent.putExtra("url",mContact.faceFile);
                            // The notification is posted once the avatar bitmap loads, and it
                            // becomes the large icon.
                            Glide.with(context).load(mContact.faceFile).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // Each sender's notification has its own request code (the
                                    // sender's user id), so FLAG_CANCEL_CURRENT only replaces that
                                    // sender's PendingIntent with one carrying the newest extras.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(MyService.this.context, Integer.parseInt(mContact.id), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    final HeadsUpManager manage = HeadsUpManager.getInstant(getApplication());
                                    HeadsUp.Builder builder= new HeadsUp.Builder(context);
                                    // Uses the conversation's newest message rather than the one
                                    // that triggered the event, so a message that arrived while
                                    // the avatar loaded is the one shown.
                                    EMMessage message = mEmConversation.getLastMessage();
                                    builder.setContentTitle(mContact.nickname)
                                            .setDefaults(5)
                                            .setSmallIcon(R.drawable.ppc_pop_messgae)
                                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                                            .setLargeIcon(resource)
                                            .setContentIntent(pendingIntent)
                                            .setNumber(mEmConversation.getUnreadMsgCount())
                                            .setContentText(EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(message, context)))
                                            .setAutoCancel(true);
                                    HeadsUp headsUp = builder.buildHeadUp();
                                    headsUp.setSticky(true);
                                    // The same numeric contact id serves as both this
                                    // notification's id and the PendingIntent request code.
                                    manage.notify(Integer.parseInt(mContact.id), headsUp);
                                }

                                // Without an avatar the notification goes out without the large icon.
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    onResourceReady(null, null);
                                }
                            });
                        }

                        // A thrown exception or an API error ends handling for that message, so no
                        // notification is posted for it.
                        @Override
                        public void onException(String api, Exception e) {

                        }

                        @Override
                        public void onApiError(String api, ApiError error) {

                        }
                    });
                }
            }
        });

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        return code;
    }
    @Override
    public void onDestroy() {
        EMChatManager.getInstance().unregisterEventListener(mEventListener);
    }
    @Override
    public void onStart(Intent intent, int startid) {

    }
    /**
     * Empty; the listener registered in onCreate does all event handling.
     */
    @Override
    public void onEvent(EMNotifierEvent emNotifierEvent) {

    }
}
