/*
 * Shows the course-choosing layout with a title bar whose left icon is set, right icon hidden and
 * center text set to ppc_choose_class_title, and adds no click handling.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;

public class ChooseClassActivity extends Activity {

	private ImageView mTitleLeft;
	private ImageView mTitleRigth;
	private TextView mTitleCenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_choose_course);
		mTitleLeft = (ImageView) findViewById(R.id.title_left);
		mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
		mTitleCenter = (TextView) findViewById(R.id.title_center);
		mTitleLeft.setImageResource(R.drawable.fragment_chat);
		mTitleRigth.setVisibility(View.GONE);
		mTitleCenter.setText(R.string.ppc_choose_class_title);
	}

}
