// Stand-in for the chat SDK's contact manager (com.easemob.chat.EMContactManager, 2.x API).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

/** The black list is kept by the relay, which drops what a black-listed user sends. */
public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    public static EMContactManager getInstance() {
        return instance;
    }

    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        EMChatManager.getInstance().request("chat/blacklist/add", "username", username);
    }

    public void deleteUserFromBlackList(String username) throws EaseMobException {
        EMChatManager.getInstance().request("chat/blacklist/remove", "username", username);
    }
}
