/*
 * Collects a class evaluation. The rating bar listener keeps starNum equal to the whole-star
 * rating, and the button click reads the trimmed note and puts level, content and an empty "no"
 * value into a parameter map. starNum stays 0 until the bar reports a change.
 */
package com.obdefen.ui.main.up;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class ClassEvaluate extends Activity implements View.OnClickListener {
	private CircleImageView ivClassIcon;
	private TextView tvClassName;
	private EditText edtNote;
	private Button btnUpdate;
	private ImageView ivEvaluate;
	private RatingBar ratingBar;
	private int starNum;
	private String edtStrNote;
	
	private ApiClient mApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_evaluate);

		mApiClient = ApiClient.getInstance(this);

		ivClassIcon = (CircleImageView) findViewById(R.id.ppcp_class_evaluate_icon);
		tvClassName = (TextView) findViewById(R.id.ppcp_evaluate_tutor_name);
		edtNote = (EditText) findViewById(R.id.ppcp_class_evaluate_note);
		btnUpdate = (Button) findViewById(R.id.ppcp_class_evaluate_btn);
		ratingBar = (RatingBar) findViewById(R.id.ppcp_class_evaluate_bar);

		btnUpdate.setOnClickListener(this);
		
		ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListenerImp());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ppcp_class_evaluate_btn:
			edtStrNote = edtNote.getText().toString().trim();
			
			Map<String, String> params = new HashMap<String, String>();
			// Concatenating with an empty string turns the int into its decimal text, so 3 becomes
			// "3".
			params.put("level", ""+starNum);
			params.put("content", edtStrNote);
			params.put("no", "");
			
			break;
		default:
			break;
		}
	}

	public class OnRatingBarChangeListenerImp implements RatingBar.OnRatingBarChangeListener{

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The cast truncates toward zero, so a rating of 3.5 is stored as 3.
			starNum = Integer.valueOf((int)ratingBar.getRating());
		}

	}
}
