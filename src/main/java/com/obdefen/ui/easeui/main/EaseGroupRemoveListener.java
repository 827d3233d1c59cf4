package com.obdefen.ui.easeui.main;

import com.easemob.chat.EMGroupManager;

/**
 * 群组监听: 只关心自己被移出群和群被解散
 */
public abstract class EaseGroupRemoveListener implements EMGroupManager.GroupChangeListener {
}
