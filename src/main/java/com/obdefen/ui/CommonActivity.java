/*
 * Hosts one fragment picked by the int "action" extra; showServiceAgreement starts it with the
 * service-agreement action. A missing or unknown action finishes the activity at once.
 */
package com.obdefen.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obdefen.ui.fragment.ServiceAgreementFragment;

public class CommonActivity extends BaseActivity {

    private static final String EXTRA_ACTION = "action";
    private static final int ACTION_SERVICE = 1;

    private int mAction;

    public static void showServiceAgreement(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra(EXTRA_ACTION, ACTION_SERVICE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getIntent().getIntExtra(EXTRA_ACTION, -1);
        // A missing extra defaults to -1, so it and 0 both finish immediately.
        if (mAction <= 0) {
            finish();
        } else {
            Fragment fragment = createFragment();
            if (fragment == null) {
                finish();
            } else if (savedInstanceState == null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(android.R.id.content, fragment);
                ft.commit();
            }
        }
    }

    private Fragment createFragment() {
        Fragment fragment = null;
        // Only ACTION_SERVICE maps to a fragment; action 2, for example, returns null and onCreate
        // finishes.
        switch (mAction) {
            case ACTION_SERVICE:
                fragment = new ServiceAgreementFragment();
                break;
        }
        return fragment;
    }

}
