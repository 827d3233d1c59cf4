/*
 * An empty RelativeLayout with only the XML constructor, so it adds nothing to RelativeLayout's
 * behavior.
 */
package com.obdefen.ui.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 聊天页的标题栏 (聊天页用 Toolbar, 这里只是占位的容器)
 */
public class EaseTitleBar extends RelativeLayout {

    /**
     * Two-argument constructor, so the view can be inflated from a layout file.
     */
    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
