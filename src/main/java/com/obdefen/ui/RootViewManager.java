/*
 * Builds a root layout with title, content and footer areas and inflates the common title bar into
 * the title area. Without a container the root becomes the activity's content view; with one it is
 * inflated unattached so a fragment can return it from onCreateView. Setters then fill the title
 * bar and place the content layout, each one reaching its views through the fields the constructor
 * looked up.
 */
package com.obdefen.ui;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;

/**
 * 用于管理Activity和Fragment的根视图，提供简便的方法处理通用的标题栏
 */
public class RootViewManager {
    private Activity mActivity;

    private ViewGroup mRootViewGroup;
    private ViewGroup mTitleContainer;
    private ViewGroup mContentContainer;
    private ViewGroup mFooterContainer;

    private View mTitleView;
    private TextView tvTitle;
    private TextView tvTitleSub;
    private ImageView vClickBack;
    private View vClickRight;
    private TextView tvClickRight;
    private ImageView ivClickRight;

    private View mContentView;

    public static final int R_ID_BACK = R.id.lay_title_bar_back;
    public static final int R_ID_RIGHT = R.id.lay_title_bar_right;

    private RootViewManager(Activity activity, LayoutInflater inflater, ViewGroup container) {
        this.mActivity = activity;
        // A null inflater falls back to the activity's own.
        if (inflater == null) {
            inflater = mActivity.getLayoutInflater();
        }

        // No container means activity use: the layout is set as content and the root is then found
        // in the window.
        if (container == null) {
            mActivity.setContentView(R.layout.fragment_root);
            mRootViewGroup = (ViewGroup) mActivity.findViewById(R.id.lay_root);
        } else {
            // Not attached to the container; it only supplies layout params, and the caller
            // returns this view.
            mRootViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_root, container, false);
        }
        mTitleContainer = (ViewGroup) mRootViewGroup.findViewById(R.id.lay_root_title);
        mContentContainer = (ViewGroup) mRootViewGroup.findViewById(R.id.lay_root_content);
        mFooterContainer = (ViewGroup) mRootViewGroup.findViewById(R.id.lay_root_footer);

        // Inflated unattached so the container gives it layout params, then added explicitly
        // below.
        mTitleView = inflater.inflate(R.layout.fragment_comm_title, mTitleContainer, false);
        tvTitle = (TextView) mTitleView.findViewById(R.id.tv_title_bar_title);
        tvTitleSub = (TextView) mTitleView.findViewById(R.id.tv_title_bar_title_sub);
        vClickBack = (ImageView) mTitleView.findViewById(R.id.lay_title_bar_back);
        vClickRight = mTitleView.findViewById(R.id.lay_title_bar_right);
        tvClickRight = (TextView) vClickRight.findViewById(R.id.tv_title_bar_right);
        ivClickRight = (ImageView) vClickRight.findViewById(R.id.iv_title_bar_right);

        mTitleContainer.addView(mTitleView);
    }

    public static RootViewManager getRootViewManager(Activity activity, LayoutInflater inflater, ViewGroup container) {
        return new RootViewManager(activity, inflater, container);
    }

    public ViewGroup getRootView() {
        return mRootViewGroup;
    }

    public View setContentView(int resId) {
        // Uses the activity's inflater, not the constructor's; each call adds another view to the
        // content area, and getContentView returns only the latest.
        mContentView = mActivity.getLayoutInflater().inflate(resId, mContentContainer, false);
        mContentContainer.addView(mContentView);
        return mContentView;
    }

    public View getContentView() {
        return mContentView;
    }

    public void setTitle(int rid) {
        setTitle(mActivity.getString(rid));
    }

    public void setTitle(String title) {
        // Each title setter makes the title area visible before filling it.
        mTitleContainer.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
    }

    public void setSubTitle(int rid) {
        setSubTitle(mActivity.getString(rid));
    }

    public void setSubTitle(String title) {
        mTitleContainer.setVisibility(View.VISIBLE);
        tvTitleSub.setVisibility(View.VISIBLE);
        tvTitleSub.setText(title);
    }

    public void setBackClick(View.OnClickListener listener) {
        mTitleContainer.setVisibility(View.VISIBLE);
        vClickBack.setVisibility(View.VISIBLE);
        vClickBack.setOnClickListener(listener);
    }

    /**
     * Unlike the title setters, this leaves the title area's visibility unchanged; the text
     * variant shows the label and hides the icon.
     */
    public void setRightClick(String msg, View.OnClickListener listener) {
        vClickRight.setVisibility(View.VISIBLE);
        tvClickRight.setVisibility(View.VISIBLE);
        ivClickRight.setVisibility(View.GONE);
        vClickRight.setOnClickListener(listener);
        tvClickRight.setText(msg);
    }

    /**
     * Icon variant: hides the label and shows the drawable instead.
     */
    public void setRightClick(@DrawableRes int resId, View.OnClickListener listener) {
        vClickRight.setVisibility(View.VISIBLE);
        tvClickRight.setVisibility(View.GONE);
        ivClickRight.setVisibility(View.VISIBLE);
        vClickRight.setOnClickListener(listener);
        ivClickRight.setImageResource(resId);
    }

}
