/*
 * Hosts one ChatFragment that fills android.R.id.content and is built from intent extras.
 * showSingle starts it with chat_type 1001 plus user type, id and url, while showGroup sets only
 * the user and chat_type 1002. The fragment is created on a fresh start and replaced on each new
 * intent. Back presses reach the fragment first.
 */
package com.obdefen.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.obdefen.data.UserHxInfo;
import com.obdefen.ui.BaseActivity;

public class ChatActivity extends BaseActivity {

    public static void showSingle(Context context, UserHxInfo user,int usertype, String id,String url) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("chat_type", 1001);
        intent.putExtra("user_type",usertype);
        intent.putExtra("id",id);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    static void showGroup(Context context, UserHxInfo user) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("chat_type", 1002);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            showChatFragment(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showChatFragment(intent);
    }
    //显示chat聊天窗口
    private void showChatFragment(Intent intent) {
        UserHxInfo user = intent.getParcelableExtra("user");
        // Missing extras fall back to defaults: chat_type 1001 and user_type 1, with id and url
        // null. A showGroup intent therefore always gets user_type 1.
        int type = intent.getIntExtra("chat_type", 1001);
        int userType = intent.getIntExtra("user_type",1);
        String url = intent.getStringExtra("url");
        String id = intent.getStringExtra("id");

        ChatFragment chatFragment = ChatFragment.newInstance(user, type, userType,id,url);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,chatFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A ChatFragment that returns true from onBackPressed consumes the press; any other
        // fragment, or a false return, falls through to the default back handling.
        if (!(fragment instanceof ChatFragment) || !((ChatFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button is routed through onBackPressed so the fragment gets the same
        // chance to consume it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
