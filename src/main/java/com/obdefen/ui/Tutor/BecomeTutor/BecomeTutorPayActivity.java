/*
 * Only inflates the activity_become_tutor_pay layout on a BaseActivity, with no listeners, state
 * or data loading of its own.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.os.Bundle;

import com.prirovio.partner.R;
import com.obdefen.ui.BaseActivity;

public class BecomeTutorPayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_tutor_pay);
    }
}
