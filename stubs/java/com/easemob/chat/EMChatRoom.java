// Stand-in for the chat SDK's chat room (com.easemob.chat.EMChatRoom, 2.x API); there are no rooms here.
package com.easemob.chat;

public class EMChatRoom {
    private String username;
    private String name;

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }
}
