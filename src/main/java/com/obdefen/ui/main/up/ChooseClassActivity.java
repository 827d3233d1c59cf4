/*
 * Shows a class-choosing screen. onCreate sets up the title bar with its right icon hidden, then
 * finds the teacher, lesson, time, cost and CNY text views and a password field. It binds a
 * ClassAdapter to a fixed-height grid whose item taps are routed back to this activity. The click
 * handler reads the trimmed password into strPwd when the view id matches the add-money text view.
 */
package com.obdefen.ui.main.up;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.view.FixedHeightGridView;

public class ChooseClassActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView mTitleLeft, mTitleRigth;
	private TextView mTitleCenter;
	private ApiClient mApiClient;

	private ClassAdapter mClassAdapter;
	private EditText edtPwd;
	private FixedHeightGridView fhlvPartners;
	private TextView tvTeacherId, tvClassName, tvClassTime, tvClassCost,
			tvFreeCNY, tvClassCNY, btnSuccess;

	private String strPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because they can't change once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_choose_class);
		this.mApiClient = ApiClient.getInstance(this);
		this.mTitleLeft = (ImageView) findViewById(R.id.title_left);
		this.mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
		this.mTitleCenter = (TextView) findViewById(R.id.title_center);

		this.mTitleLeft.setImageResource(R.drawable.fragment_chat);
		this.mTitleRigth.setVisibility(View.GONE); // 隐藏右侧按钮
		this.mTitleCenter.setText(R.string.ppc_choose_class_title); // 设置中间标题

		tvTeacherId = (TextView) findViewById(R.id.ppcp_class_teacher_id);
		tvClassName = (TextView) findViewById(R.id.ppcp_choose_class_lesson);
		tvClassTime = (TextView) findViewById(R.id.ppcp_choose_class_time);
		tvClassCost = (TextView) findViewById(R.id.ppcp_choose_class_money);
		tvFreeCNY = (TextView) findViewById(R.id.ppcp_class_free_cny);
		tvClassCNY = (TextView) findViewById(R.id.ppcp_class_all_cny);

		edtPwd = (EditText) findViewById(R.id.ppcp_repwd_choose_class);
		btnSuccess = (TextView) findViewById(R.id.ppcp_tv_add_money);

		fhlvPartners = (FixedHeightGridView) findViewById(R.id.ppcp_choose_class_grid);
		mClassAdapter = new ClassAdapter(this);
		fhlvPartners.setAdapter(mClassAdapter);
		// Grid taps arrive in this activity's onItemClick with the tapped position and id.
		fhlvPartners.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ppcp_tv_add_money:
			// trim() strips leading and trailing whitespace, so an input of "  abc " is stored as
			// "abc".
			strPwd = edtPwd.getText().toString().trim();
			break;

		default:
			break;
		}
	}
}
