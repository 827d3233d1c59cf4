/*
 * Inner ScrollView that, once given its outer ScrollView, stops the outer one from intercepting a
 * gesture from its down event until up or cancel, so only the inner view scrolls.
 */
package com.obdefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 嵌在另一个 ScrollView 中的 ScrollView: 触摸期间外层不拦截, 由它自己滚动
 */
public class SubScrollView extends ScrollView {

    /**
     * Null until set; both overrides then behave like a plain ScrollView.
     */
    private ScrollView mParentScrollView;

    public SubScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        mParentScrollView = parentScrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Done on down, before the outer view can claim the drag as its own scroll.
        if (mParentScrollView != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mParentScrollView.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Lifting the block at gesture end lets the outer view scroll on the next touch.
        if (mParentScrollView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mParentScrollView.requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(ev);
    }
}
