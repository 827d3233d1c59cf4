/*
 * Lets the user rate and comment on one class order passed in by intent. onCreate reads the Order,
 * shows its tutor face and nickname, and hooks the rating bar so starNum tracks whole stars. On
 * button click the trimmed note, star level and order number are posted to the evaluation
 * endpoint. A reply whose status is "1" shows a success toast and any other reply a failure toast,
 * and both close the screen. Exceptions and API errors only show a failure toast and leave the
 * screen open.
 */
package com.obdefen.ui.main.up;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Opinon;
import com.obdefen.data.Order;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class ClassEvaluateActivity extends Activity implements View.OnClickListener {
	private CircleImageView ivClassIcon;
	private TextView tvClassName;
	private EditText edtNote;
	private Button btnUpdate;
	private ImageView ivEvaluate;
	private RatingBar ratingBar;
	private int starNum;
	private String edtStrNote;

	private ApiClient mApiClient;

	private Order userOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_class_evaluate);

		mApiClient = ApiClient.getInstance(this);
		// Order passed in the "orderInfo" extra; its number is sent with the evaluation.
		userOrder = (Order) getIntent().getSerializableExtra("orderInfo");

		ivClassIcon = (CircleImageView) findViewById(R.id.ppcp_class_evaluate_icon);
		tvClassName = (TextView) findViewById(R.id.ppcp_evaluate_tutor_name);
		edtNote = (EditText) findViewById(R.id.ppcp_class_evaluate_note);
		btnUpdate = (Button) findViewById(R.id.ppcp_class_evaluate_btn);
		ratingBar = (RatingBar) findViewById(R.id.ppcp_class_evaluate_bar);

		// A missing extra leaves the icon and name blank; onClick then refuses to submit.
		if (userOrder != null) {
			ImageLoader.getInstance().displayImage(userOrder.facefile,
					ivClassIcon);
			tvClassName.setText(userOrder.nickname);
		}

		btnUpdate.setOnClickListener(this);

		ratingBar
				.setOnRatingBarChangeListener(new OnRatingBarChangeListenerImp());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ppcp_class_evaluate_btn:
			edtStrNote = edtNote.getText().toString().trim();
			// With no order there is no number to send, so a failure toast is shown and nothing is
			// posted.
			if (userOrder == null) {
				PublicUtil.showToast(this, getString(R.string.ppc_opinion_info_fail));
				break;
			}

			Map<String, String> params = new HashMap<String, String>();
			// starNum stays 0 if the bar never reported a change, so level "0" is sent in that
			// case.
			params.put("level", "" + starNum);
			params.put("content", edtStrNote);
			params.put("no", userOrder.orderno);
			mApiClient.invoke("app/order/addClassEvalue.json", params,
					Opinon.class, new ApiCompleteListener<Opinon>() {

						@Override
						public void onException(String api, Exception exception) {
							PublicUtil.showToast(ClassEvaluateActivity.this,
									getString(R.string.ppc_opinion_info_fail));
						}

						@Override
						public void onApiError(String api, ApiError error) {
							PublicUtil.showToast(ClassEvaluateActivity.this,
									getString(R.string.ppc_opinion_info_fail));
						}

						@Override
						public void onComplete(String api, Opinon data) {
							// Comparing against String.valueOf(1) means only the exact text "1"
							// counts as success.
							if (data.status.equals(String.valueOf(1))) {
								PublicUtil
										.showToast(
												ClassEvaluateActivity.this,
												getString(R.string.ppc_opinion_info_success));
							} else {
								PublicUtil
										.showToast(
												ClassEvaluateActivity.this,
												getString(R.string.ppc_opinion_info_fail));
							}
							// Runs after either toast, so the screen closes once the server has
							// answered, whether or not it accepted the evaluation.
							finish();
						}
					});

			break;
		default:
			break;
		}
	}

	public class OnRatingBarChangeListenerImp implements
			RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Truncating cast: 4.5 stars is sent as level 4.
			starNum = Integer.valueOf((int) ratingBar.getRating());
		}

	}
}
