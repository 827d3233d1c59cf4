package com.obdefen.ui.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.prirovio.partner.App;
import com.prirovio.partner.R;
import com.obdefen.data.UpdateInfo;
import com.obdefen.ui.BaseActivity;

/**
 * 主页：搭档列表和会话列表两个标签页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, EMEventListener {

    private static final String EXTRA_TAB = "bo";
    private static final int TAB_PARTNERS = 0;
    private static final int TAB_CONVERSATIONS = 1;
    private static final String TAG_TAB = "tab";
    /**
     * How long to wait for UpdateService's answer before telling it to stop.
     */
    private static final long UPDATE_TIMEOUT = 10000;

    private TextView[] mTabViews;
    private TextView mTvMsgCount;
    private int mCurrTab = -1;
    private Handler mHandler = new Handler();

    public static void show(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabViews = new TextView[]{(TextView) findViewById(R.id.tv_main_tab_partners),
                (TextView) findViewById(R.id.tv_main_tab_conversations)};
        for (TextView tab : mTabViews) {
            tab.setOnClickListener(this);
        }
        mTvMsgCount = (TextView) findViewById(R.id.tv_main_msg_count);
        selectTab(getIntent().getIntExtra(EXTRA_TAB, TAB_PARTNERS));
        if (mCurrTab < 0) {
            selectTab(TAB_PARTNERS);
        }

        // 与UpdateService握手：通知主页已显示，等待更新信息
        registerReceiver(mUpdateReceiver, new IntentFilter(App.ACTION_UP_INFO_SENT));
        sendBroadcast(new Intent(App.ACTION_MAIN_START));
        mHandler.postDelayed(mUpdateTimeout, UPDATE_TIMEOUT);
    }

    /**
     * MainActivity is singleTask, so a later start (with "bo" naming a tab, or none) comes here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(intent.getIntExtra(EXTRA_TAB, mCurrTab));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMsgCount();
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mUpdateTimeout);
        unregisterReceiver(mUpdateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_tab_partners:
                selectTab(TAB_PARTNERS);
                break;
            case R.id.tv_main_tab_conversations:
                selectTab(TAB_CONVERSATIONS);
                break;
        }
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMsgCount();
            }
        });
    }

    /**
     * 刷新未读消息数
     */
    public void refreshMsgCount() {
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        mTvMsgCount.setText(String.valueOf(count));
        mTvMsgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the tab with this index; an index that names no tab changes nothing. Each tab's
     * fragment is made on its first showing and kept, hidden, while the other one shows.
     */
    private void selectTab(int index) {
        if (index < 0 || index >= mTabViews.length || index == mCurrTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment curr = fm.findFragmentByTag(TAG_TAB + mCurrTab);
        if (curr != null) {
            ft.hide(curr);
        }
        Fragment fragment = fm.findFragmentByTag(TAG_TAB + index);
        if (fragment == null) {
            fragment = index == TAB_PARTNERS ? HomePartnersFragment.newInstance() : new HomeConversationsFragment();
            ft.add(R.id.fl_main_content, fragment, TAG_TAB + index);
        } else {
            ft.show(fragment);
        }
        ft.commit();
        // Back presses and activity results go to the tab that shows.
        setCurrFragment(fragment);
        mCurrTab = index;
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setSelected(i == index);
        }
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.removeCallbacks(mUpdateTimeout);
            sendBroadcast(new Intent(App.ACTION_MAIN_RECEIVE));
            UpdateInfo info = intent.getParcelableExtra("data");
            if (info != null && info.hasNew) {
                showUpdate(info.isForce);
            }
        }
    };

    private Runnable mUpdateTimeout = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(App.ACTION_MAIN_TIMEOUT));
        }
    };

    /**
     * A forced update can't be put off: the dialog can't be cancelled and closes the app.
     */
    private void showUpdate(final boolean isForce) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.ppc_update_title)
                .setMessage(isForce ? R.string.ppc_update_force : R.string.ppc_update_new)
                .setCancelable(!isForce)
                .setPositiveButton(R.string.ppc_comm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isForce) {
                            finish();
                        }
                    }
                })
                .show();
    }
}
