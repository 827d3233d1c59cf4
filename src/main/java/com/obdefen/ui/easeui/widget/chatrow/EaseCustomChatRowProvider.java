package com.obdefen.ui.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

/**
 * 自定义聊天行类型提供者
 * 
 */
public interface EaseCustomChatRowProvider {
    /**
     * chat row 的类型数
     */
    public int getCustomChatRowTypeCount();
    /**
     * 自定义chat row 的类型（与系统类型区别）
     * @param message
     * @return  返回&gt;=0
     */
    public int getCustomChatRowType(EMMessage message);

    /**
     * 创建不同类型的chatrow
     * @param message
     * @param position
     * @param adapter
     */
    public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
    
}
