/*
 * Abstract LinearLayout base for custom message rows; it declares nothing beyond the context
 * constructor.
 */
package com.obdefen.ui.easeui.widget.chatrow;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 自定义消息行的基类 (EaseCustomChatRowProvider 给出)
 */
public abstract class EaseChatRow extends LinearLayout {

    public EaseChatRow(Context context) {
        super(context);
    }
}
