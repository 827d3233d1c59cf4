/*
 * Integer codes that tell single chats (1001), group chats (1002) and chat rooms (1003) apart.
 */
package com.prirovio.partner;

public class ChatConstants {

    /**
     * 单聊
     */
    public static final int CHAT_TYPE_SINGLE = 1001;

    /**
     * 群聊
     */
    public static final int CHAT_TYPE_GROUP = 1002;

    /**
     * 聊天室
     */
    public static final int CHAT_TYPE_ROOM = 1003;
}
