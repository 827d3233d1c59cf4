/*
 * Shows an about screen whose title-bar left icon closes it and whose info area opens
 * PriroVioActivity, and shows a toast on each resume when PublicUtil reports no connection. The
 * base class drives setup through initContent, initView and initData; initData writes to views
 * that initView looks up, so it relies on initView having run first.
 */
package com.obdefen.ui.main.other;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.ui.base.BaseActivity;
import com.obdefen.util.PublicUtil;

public class AboutPopActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mTitleLeft ;
	private ImageView mTitleRigth ;
	private TextView mTitleCenter ;
	
	private RelativeLayout mAboutPop;
	@Override
	protected void initContent() {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_pop);
	}

	@Override
	protected boolean isUmengRecordActivity() {
		return true;
	}

	@Override
	protected void initData() {
		mTitleLeft.setImageResource(R.drawable.fragment_chat);
		mTitleRigth.setVisibility(View.GONE);
		mTitleCenter.setText(R.string.about_pop_text);
	}

	@Override
	protected void initView() {
		mTitleLeft = (ImageView) findViewById(R.id.title_left);
		mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
		mTitleCenter = (TextView) findViewById(R.id.title_center);
		
		mAboutPop = (RelativeLayout) findViewById(R.id.about_pop_info_layout);
		setListner();
	}
	
	
	private void setListner() {
		mTitleLeft.setOnClickListener(this);
		mAboutPop.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
			
		case R.id.about_pop_info_layout:
			startActivity(new Intent().setClass(mContext, PriroVioActivity.class));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen and only warns; nothing is blocked while
		// offline.
		if (!PublicUtil.isConn(AboutPopActivity.this)) {
			PublicUtil.showToast(AboutPopActivity.this, getString(R.string.ppc_conection_wrong));
		}
	}
}
