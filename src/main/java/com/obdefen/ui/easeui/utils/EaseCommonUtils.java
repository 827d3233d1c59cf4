/*
 * Helpers shared by the chat screens: the extended-attribute keys that mark a text message as a
 * big expression, building such a message, checking external storage, and turning any message into
 * a one-line summary for lists and notifications.
 */
package com.obdefen.ui.easeui.utils;

import android.content.Context;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.prirovio.partner.R;

/**
 * 聊天的公共工具
 */
public class EaseCommonUtils {

    /** 大表情消息的扩展属性 */
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";

    /**
     * 是否有SD卡
     */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 大表情消息: 文字为 "[名称]", 对方按 identityCode 显示表情图片
     */
    public static EMMessage createExpressionMessage(String toChatUsername, String name, String identityCode) {
        // Example: name "Smile" gives the text "[Smile]", which clients that ignore the attributes
        // still show. Without an identityCode only the flag is set; getBigExpression(null) then
        // finds no image, so the row shows the text.
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUsername);
        message.setAttribute(MESSAGE_ATTR_IS_BIG_EXPRESSION, true);
        if (identityCode != null) {
            message.setAttribute(MESSAGE_ATTR_EXPRESSION_ID, identityCode);
        }
        return message;
    }

    /**
     * 消息的摘要文字, 用于会话列表和通知
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        // Text returns the body itself, while voice and location fill their length and address
        // into format strings. FILE and any other type fall to the generic file string.
        switch (message.getType()) {
            case TXT:
                return ((TextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return context.getString(R.string.ease_msg_picture);
            case VOICE:
                return context.getString(R.string.ease_msg_voice, ((VoiceMessageBody) message.getBody()).getLength());
            case LOCATION:
                return context.getString(R.string.ease_msg_location, ((LocationMessageBody) message.getBody()).getAddress());
            case VIDEO:
                return context.getString(R.string.ease_msg_video);
            default:
                return context.getString(R.string.ease_msg_file);
        }
    }
}
