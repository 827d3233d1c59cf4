/*
 * Screen that shows a user's details by putting a UserInfoFragment in the content area. The static
 * show method packs the id and a numeric user type into the Intent, and onCreate maps that number
 * to the fragment's user type.
 */
package com.obdefen.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdefen.ui.BaseActivity;

public class UserInfoActivity extends BaseActivity {
    public static final int USER_TYPE_PARTNER = 1;
    public static final int USER_TYPE_TUTOR = 2;

    /**
     * userType should be USER_TYPE_PARTNER or USER_TYPE_TUTOR; any other value makes the screen
     * close at once.
     */
    public static void show(Context context, String id, int userType) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", userType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        UserInfoFragment fragment;
        switch (getIntent().getIntExtra("type", -1)) {
            case USER_TYPE_PARTNER:
                fragment = UserInfoFragment.newInstance(id, UserInfoFragment.UserType.PARTNER);
                break;

            case USER_TYPE_TUTOR:
                fragment = UserInfoFragment.newInstance(id, UserInfoFragment.UserType.TUTOR);
                break;

            // A missing type reads as -1 and lands here, so the screen closes without showing
            // anything.
            default:
                finish();
                return;
        }

        // On re-creation the fragment manager restores the earlier fragment, so adding the new one
        // would show it twice; the one built above is discarded.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, fragment);
        ft.commit();
    }
}
