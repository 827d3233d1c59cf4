/*
 * Shows a static information page under a custom title bar, with the right icon hidden and the
 * left icon closing the screen.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;

public class PriroVioActivity extends Activity {

	private ImageView mTitleLeft;
	private ImageView mTitleRigth;
	private TextView mTitleCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 主布局
		setContentView(R.layout.activity_prirovio);

		// 标题
		mTitleLeft = (ImageView) findViewById(R.id.title_left);
		mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
		mTitleCenter = (TextView) findViewById(R.id.title_center);

		// The left icon is replaced with the chat drawable and the right icon is hidden, so the
		// left icon is the only title bar action.
		mTitleLeft.setImageResource(R.drawable.fragment_chat);
		mTitleRigth.setVisibility(View.GONE);
		mTitleCenter.setText(R.string.ppc_about_prirovio_jianjie);

		// 标题点击事件
		mTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the activity returns to whichever screen opened it.
				PriroVioActivity.this.finish();

			}
		});

	}
}
