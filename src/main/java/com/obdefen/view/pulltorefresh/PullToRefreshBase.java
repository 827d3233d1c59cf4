/*
 * Hosts a child view made by the subclass and turns a downward drag that starts while that child
 * is at its top into a pull-to-refresh gesture. onInterceptTouchEvent decides when a drag begins;
 * onTouchEvent then updates the header's pull distance and, on release past the header's
 * threshold, marks refreshing and calls the listener. While refreshing, no touch is intercepted
 * until onRefreshComplete resets the header to zero.
 */
package com.obdefen.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovio.partner.R;

/**
 * 下拉刷新的容器: 在可刷新的 View 顶端下拉超过一定距离后松手, 显示刷新中并通知 OnRefreshListener,
 * 直到 onRefreshComplete() 收起.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 未设置 Mode 时不能下拉
     */
    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    /**
     * Minimum finger travel, in pixels, before a move counts as a drag.
     */
    private final int mTouchSlop;
    private Mode mMode;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mBeingDragged;
    /**
     * True from a triggered refresh until onRefreshComplete; no new pull can start meanwhile.
     */
    private boolean mRefreshing;
    /**
     * Y of the down event; both the slop test and the pull distance are measured from it.
     */
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context);
        // Called from this constructor, so fields declared in the subclass are not yet initialized
        // when it runs.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新的 View 是否已在顶端, 可以开始下拉
     */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return mHeaderLayout;
    }

    /**
     * The flags are ignored; the one header serves every request.
     */
    public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return mHeaderLayout;
    }

    /**
     * Must be called after each refresh, since until then onInterceptTouchEvent refuses every
     * touch.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderLayout.setPullDistance(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no mode set or a refresh running, the touch goes to the child untouched.
        if (mMode != Mode.PULL_FROM_START || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only for a downward move beyond the slop while the child is at its
                // top; upward moves never start one.
                if (!mBeingDragged && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                    mBeingDragged = true;
                }
                break;
            default:
                // Any other action, such as up or cancel, resets the drag flag.
                mBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an intercepted drag, this view does not consume the event.
        if (!mBeingDragged) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // 阻尼: 头部只跟随一半的手指移动距离
                mHeaderLayout.setPullDistance((int) Math.max(0, (ev.getY() - mInitialY) / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                // Release at or past the release height, with a listener set, starts a refresh;
                // otherwise the header drops back to 0.
                if (mHeaderLayout.isReleaseReady() && mOnRefreshListener != null) {
                    mRefreshing = true;
                    mHeaderLayout.setRefreshing();
                    mOnRefreshListener.onRefresh(this);
                } else {
                    mHeaderLayout.setPullDistance(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 头部: 按下拉距离变高, 显示下拉、松开或刷新中的提示
     */
    public static class LoadingLayout extends TextView {

        private final int mReleaseHeight;
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mRefreshingLabel;
        private int mHeight;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // 60 dp in pixels, e.g. 120 px at density 2.0; pulling at least this far arms the
            // release.
            mReleaseHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
            mPullLabel = context.getString(R.string.ppc_comm_pull_down);
            mReleaseLabel = context.getString(R.string.ppc_comm_pull_release);
            mRefreshingLabel = context.getString(R.string.ppc_comm_pull_refresh);
        }

        /**
         * The label setters only store text; it appears on the next setPullDistance or
         * setRefreshing call.
         */
        public void setPullLabel(CharSequence label) {
            mPullLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            mReleaseLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            mRefreshingLabel = label;
        }

        boolean isReleaseReady() {
            return mHeight >= mReleaseHeight;
        }

        void setPullDistance(int distance) {
            mHeight = distance;
            // The label switches to the release text at the same threshold isReleaseReady uses.
            setText(distance >= mReleaseHeight ? mReleaseLabel : mPullLabel);
            requestLayout();
        }

        void setRefreshing() {
            mHeight = mReleaseHeight;
            setText(mRefreshingLabel);
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // EXACTLY forces the measured height to mHeight whatever the parent offers, so 0
            // collapses the header.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        }
    }
}
