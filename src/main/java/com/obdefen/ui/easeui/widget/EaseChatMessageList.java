/*
 * Shows one conversation as message rows that MessageAdapter builds from an array snapshot. init
 * must run first: it finds the conversation, takes the snapshot and scrolls to the end. Every
 * refresh is posted to the main thread, marks all messages read, takes a new snapshot and redraws.
 * Send callbacks, voice playback and the caller trigger refreshes. Rows ask EaseUI's profile
 * provider for a nick and avatar. Bubble, avatar and resend clicks go to
 * MessageListItemClickListener, and voice playback is the default bubble action.
 */
package com.obdefen.ui.easeui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.DateUtils;
import com.obdefen.ui.easeui.EaseUI;
import com.obdefen.ui.easeui.domain.EaseEmojicon;
import com.obdefen.ui.easeui.domain.EaseUser;
import com.obdefen.ui.easeui.utils.EaseCommonUtils;
import com.obdefen.ui.easeui.utils.EaseSmileUtils;
import com.obdefen.ui.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.obdefen.util.ImageLoader;
import com.prirovio.partner.R;

import java.io.File;
import java.util.Date;

/**
 * 一个会话的消息列表 (下拉加载更早的消息): 头像, 昵称, 消息内容, 发送状态和已送达/已读;
 * 发送失败的消息可重发, 点击语音消息播放
 */
public class EaseChatMessageList extends RelativeLayout {

    public interface MessageListItemClickListener {
        void onResendClick(EMMessage message);

        /**
         * 返回 true 表示已处理, 不再做默认处理 (播放语音)
         */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);
    }

    /** 相隔超过这么久的消息之间显示时间 */
    private static final long TIME_GAP = 60 * 1000;

    /**
     * Main-looper handler, so refresh can be called from any thread and still touch views on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EMConversation mConversation;
    /**
     * Snapshot read by the adapter, replaced in init and in refreshSeekTo's posted task. It starts
     * empty so the adapter counts zero before init.
     */
    private EMMessage[] mMessages = new EMMessage[0];
    private MessageAdapter mAdapter;
    private String mUrl;
    private boolean showUserNick;
    private MessageListItemClickListener mItemClickListener;
    /**
     * Player for the voice message in mPlaying. Both are null when nothing plays, and stopVoice
     * clears them together.
     */
    private MediaPlayer mPlayer;
    private EMMessage mPlaying;
    /** 发送结束 (成功或失败) 时刷新 */
    private final EMCallBack mStatusCallback = new EMCallBack() {
        @Override
        public void onSuccess() {
            refresh();
        }

        @Override
        public void onError(int code, String message) {
            refresh();
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    };

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        // Ids let the views be found by R.id and let their state be saved across configuration
        // changes.
        mSwipeRefreshLayout.setId(R.id.chat_swipe_layout);
        mListView = new ListView(context);
        mListView.setId(R.id.message_list);
        mListView.setDivider(null);
        // 停在最后一条时, 新消息来了也显示出来
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // The ListView must be the SwipeRefreshLayout's direct child, since that layout treats its
        // child as the scrolling target.
        mSwipeRefreshLayout.addView(mListView);
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param url 对方的头像, 资料提供者没有给出时用
     */
    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider provider, String url) {
        mUrl = url;
        mConversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // The adapter reads this array copy, so later SDK changes appear only after a refresh.
        mMessages = mConversation.getAllMessages().toArray(new EMMessage[0]);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        // Scrolls to the newest message once the posted refresh has run.
        refreshSelectLast();
    }

    public ListView getListView() {
        return mListView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public EMMessage getItem(int position) {
        return mMessages[position];
    }

    public void refresh() {
        // -1 redraws without moving the list.
        refreshSeekTo(-1);
    }

    public void refreshSelectLast() {
        // refreshSeekTo clamps Integer.MAX_VALUE to the last row.
        refreshSeekTo(Integer.MAX_VALUE);
    }

    /**
     * 在主线程刷新 (显示出的消息都算已读), 然后定位到 position (-1 不定位, 超出时定位到最后一条)
     */
    public void refreshSeekTo(final int position) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Everything on screen counts as read, so every refresh marks messages read,
                // including refreshes caused by sends or playback.
                mConversation.markAllMessagesAsRead();
                mMessages = mConversation.getAllMessages().toArray(new EMMessage[0]);
                mAdapter.notifyDataSetChanged();
                // 在排在后面的刷新之后定位, 以免它们把列表留在原位
                if (position >= 0 && mMessages.length > 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: position Integer.MAX_VALUE with 30 messages selects row 29.
                            mListView.setSelection(Math.min(position, mMessages.length - 1));
                        }
                    });
                }
            }
        });
    }

    /**
     * 播放语音消息的本地文件, 正在播放的再点一次停止
     */
    private void playVoice(EMMessage message) {
        // mPlaying is compared by reference, so tapping the playing message stops it; a tap on any
        // other message stops the current one and starts the new one.
        boolean same = message == mPlaying;
        stopVoice();
        if (!same) {
            try {
                mPlayer = new MediaPlayer();
                // Only the local file is played. If it cannot be read or played, the catch
                // releases the player and shows a toast.
                mPlayer.setDataSource(((FileMessageBody) message.getBody()).getLocalUrl());
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopVoice();
                        refresh();
                    }
                });
                mPlayer.prepare();
                mPlayer.start();
                // Set only after start succeeds, so a failed start leaves no message marked as
                // playing.
                mPlaying = message;
            } catch (Exception e) {
                stopVoice();
                Toast.makeText(getContext(), R.string.ease_cannot_play, Toast.LENGTH_SHORT).show();
            }
        }
        // Redraws so the affected row switches to, or back from, the playing text.
        refresh();
    }

    private void stopVoice() {
        // A released MediaPlayer cannot be reused, so the reference is dropped as well.
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
        mPlaying = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops playback when the list leaves the window so audio does not outlive the screen.
        stopVoice();
        super.onDetachedFromWindow();
    }

    private void showAvatar(ImageView view, final String username, EaseUser user) {
        String avatar = user != null ? user.getAvatar() : null;
        // The fallback url applies only to the conversation's other party; anyone else without a
        // provider avatar gets the default drawable.
        if (TextUtils.isEmpty(avatar) && username.equals(mConversation.getUserName())) {
            avatar = mUrl;
        }
        ImageLoader.getSingleton().dispLessonImage(avatar, getContext(), view, R.drawable.ease_default_avatar, R.drawable.ease_default_avatar);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) mItemClickListener.onUserAvatarClick(username);
            }
        });
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.length;
        }

        @Override
        public EMMessage getItem(int position) {
            return mMessages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Each part below sets everything it touches, because a recycled row keeps the
                // previous message's visibility, text and listeners.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_chat, parent, false);
            }
            final EMMessage message = getItem(position);
            boolean send = message.direct == EMMessage.Direct.SEND;
            Context context = getContext();

            TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            // Example: messages at 10:00:00 and 10:00:50 share one time header, while one at
            // 10:02:00 gets its own because 70 s exceeds 60 s. A gap of exactly 60 s shows no
            // header.
            boolean showTime = position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP;
            timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timestamp.setVisibility(showTime ? VISIBLE : GONE);

            ((LinearLayout) convertView.findViewById(R.id.row)).setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
            // Sent messages show the right-hand avatar and hide the left one, and received
            // messages the opposite. Both views are set because the row may be recycled.
            ImageView avatar = (ImageView) convertView.findViewById(send ? R.id.iv_userhead_right : R.id.iv_userhead_left);
            avatar.setVisibility(VISIBLE);
            convertView.findViewById(send ? R.id.iv_userhead_left : R.id.iv_userhead_right).setVisibility(GONE);
            EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
            // The sender's profile is fetched for each row; with no provider, or no profile for
            // this user, user stays null.
            EaseUser user = provider != null ? provider.getUser(message.getFrom()) : null;
            showAvatar(avatar, message.getFrom(), user);

            TextView nick = (TextView) convertView.findViewById(R.id.tv_userid);
            // The nick view falls back to the username only when no profile exists, and it is
            // hidden unless showUserNick was set.
            nick.setText(showUserNick && user != null ? user.getNick() : message.getFrom());
            nick.setVisibility(showUserNick ? VISIBLE : GONE);

            View bubble = convertView.findViewById(R.id.bubble);
            bubble.setBackgroundColor(getResources().getColor(send ? R.color.ease_bubble_send : R.color.ease_bubble_receive));
            TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_chatimage);
            String digest = EaseCommonUtils.getMessageDigest(message, context);
            // A message counts as a big expression only if the flag is set and its code is found
            // in EaseSmileUtils; otherwise it falls through to the image or text branch.
            EaseEmojicon emojicon = message.getBooleanAttribute(EaseCommonUtils.MESSAGE_ATTR_IS_BIG_EXPRESSION, false)
                    ? EaseSmileUtils.getBigExpression(message.getStringAttribute(EaseCommonUtils.MESSAGE_ATTR_EXPRESSION_ID, null)) : null;
            image.setContentDescription(digest);
            // The image view is shown by default; only the text branch swaps it for the content
            // view.
            image.setVisibility(VISIBLE);
            content.setVisibility(GONE);
            if (emojicon != null) {
                image.setImageResource(emojicon.getBigIcon());
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                FileMessageBody body = (FileMessageBody) message.getBody();
                // Uses the local file when it exists; otherwise loads the remote url.
                if (!TextUtils.isEmpty(body.getLocalUrl()) && new File(body.getLocalUrl()).exists()) {
                    ImageLoader.getSingleton().displayImage(context, new File(body.getLocalUrl()), image);
                } else {
                    ImageLoader.getSingleton().displayImage(body.getRemoteUrl(), context, image);
                }
            } else {
                image.setVisibility(GONE);
                content.setVisibility(VISIBLE);
                // The playing voice message shows the playing format around its digest, which
                // carries the voice length; other text is shown as is.
                content.setText(message == mPlaying ? context.getString(R.string.ease_voice_playing, digest)
                        : EaseSmileUtils.getSmiledText(context, digest));
            }
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is asked first; voice playback runs only when there is no
                    // listener or it returns false.
                    if ((mItemClickListener == null || !mItemClickListener.onBubbleClick(message))
                            && message.getType() == EMMessage.Type.VOICE) {
                        playVoice(message);
                    }
                }
            });
            bubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mItemClickListener != null) mItemClickListener.onBubbleLongClick(message);
                    // Returning true consumes the long press even without a listener, so no click
                    // follows it.
                    return true;
                }
            });

            TextView status = (TextView) convertView.findViewById(R.id.msg_status);
            View resend = convertView.findViewById(R.id.msg_resend);
            if (send && message.status == EMMessage.Status.INPROGRESS) {
                // Each time an in-progress sent message is drawn, it gets the shared callback,
                // which refreshes the list when sending ends.
                message.setMessageStatusCallback(mStatusCallback);
            }
            boolean failed = send && message.status == EMMessage.Status.FAIL;
            resend.setVisibility(failed ? VISIBLE : GONE);
            resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) mItemClickListener.onResendClick(message);
                }
            });
            // Status applies to sent messages only. A failed message shows nothing but the resend
            // view, and one not yet successful shows sending. A successful one shows read if
            // acked, else delivered if delivered, else nothing. Received messages show nothing.
            int state = !send || failed ? 0
                    : message.status != EMMessage.Status.SUCCESS ? R.string.ease_status_sending
                    : message.isAcked ? R.string.ease_status_read
                    : message.isDelivered ? R.string.ease_status_delivered : 0;
            // 0 means no status and hides the view.
            status.setText(state == 0 ? "" : context.getString(state));
            status.setVisibility(state == 0 ? GONE : VISIBLE);
            return convertView;
        }
    }
}
