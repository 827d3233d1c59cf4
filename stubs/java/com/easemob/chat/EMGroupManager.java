// Stand-in for the chat SDK's group manager (com.easemob.chat.EMGroupManager, 2.x API): no groups.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    public interface GroupChangeListener {
        void onUserRemoved(String groupId, String groupName);

        void onGroupDestroy(String groupId, String groupName);
    }

    private static final EMGroupManager instance = new EMGroupManager();
    private final List<GroupChangeListener> listeners = new ArrayList<>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    public EMGroup getGroup(String groupId) {
        return null;
    }
}
