/*
 * Template base that stores the activity as mContext and, after the parent's onCreate, calls
 * initContent, initView and initData in that order for subclasses to fill in.
 */
package com.obdefen.ui.base;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseActivity extends com.obdefen.ui.BaseActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initContent();
        initView();
        initData();
    }

    protected abstract void initContent();

    protected abstract void initView();

    protected abstract void initData();
}
