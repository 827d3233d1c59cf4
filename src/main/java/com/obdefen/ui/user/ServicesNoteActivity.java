/*
 * Shows a service-notes screen with an up arrow. Tapping the contact area opens a one-to-one chat
 * with a fixed support account if the user is logged in, and otherwise opens the login screen.
 */
package com.obdefen.ui.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirovio.partner.R;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.data.UserHxInfo;
import com.obdefen.ui.account.AccountsActivity;
import com.obdefen.ui.chat.ChatActivity;

public class ServicesNoteActivity extends AppCompatActivity{

    private ImageView imageView;
    private Toolbar mToolbar;
    private FrameLayout frameLayout;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_note);
        mToolbar = (Toolbar) findViewById(R.id.servers_note_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        frameLayout = (FrameLayout) findViewById(R.id.lay_services_relation);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on every tap, so logging in and coming back lets the same tap
                // open the chat.
                if (AccountManager.getInstance(ServicesNoteActivity.this).checkLogin()) {
                    // The chat partner is built locally, with a fixed id, a nickname from a string
                    // resource and a fixed chat user name, not loaded from the server.
                    UserHxInfo hxInfo =new UserHxInfo();
                   hxInfo.id = "1";
                   hxInfo.nickname =getString(R.string.ppc_prirovio_team);
                   hxInfo.hxUsername = "c4ca4238a0b923820dcc509a6f75849b";
                    ChatActivity.showSingle(ServicesNoteActivity.this,hxInfo, 0, "", "");
                } else {
                    AccountsActivity.showLogin(ServicesNoteActivity.this);
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
