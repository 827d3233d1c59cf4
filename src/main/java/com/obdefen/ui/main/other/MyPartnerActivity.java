/*
 * Hosts a tab strip fragment above one container that shows, one at a time, a contact list,
 * received requests or sent requests. The page comes from the "page_index" extra (1 by default, 2
 * from showRequestMsg) and is kept across recreation through saved state. onCreate reuses
 * fragments found by tag or adds the contact list, onResume tells the tab fragment to select the
 * page, and onTabChanged, the tab fragment's callback, lazily adds the chosen list, hides the
 * current one and shows it. Activity results are passed to the visible list.
 */
package com.obdefen.ui.main.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.ui.BaseActivity;
import com.obdefen.ui.fragment.ContactListFragment;
import com.obdefen.ui.fragment.GetRequestFragment;
import com.obdefen.ui.fragment.PartnerTabFragment;
import com.obdefen.ui.fragment.SendRequestFragment;
import com.obdefen.util.PublicUtil;

public class MyPartnerActivity extends BaseActivity implements PartnerTabFragment.OnTabChangeListener, View.OnClickListener {
    /**
     * 1 = contact list ("msg"), 2 = received requests ("get"), 3 = sent requests ("send"),
     * matching the cases in onTabChanged.
     */
    private int mPageIndex;
    private PartnerTabFragment mPartnerTabFragment;
    private ContactListFragment mPartnerMsgFragment;
    private SendRequestFragment mSendRequestFragment;
    private GetRequestFragment mGetRequestFragment;
    /**
     * mCurrFragment is the list visible now and hidden on the next switch; mShowFragment is the
     * list a switch brings up.
     */
    private Fragment mCurrFragment, mShowFragment;
    private ImageView mTitleLeft, mTitleRigth;
    private TextView mTitleCenter;
    /**
     * Support manager for the list fragments; the tab fragment goes through the framework manager
     * instead.
     */
    private FragmentManager fm = getSupportFragmentManager();

    public static void show(Context context){
        Intent intent=new Intent(context,MyPartnerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens straight on page 2, the received-requests list.
     */
    public static void showRequestMsg(Context context){
        Intent intent=new Intent(context,MyPartnerActivity.class);
        intent.putExtra("page_index",2);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_partner);
        // The tab fragment is added only when not already present, so recreation does not stack a
        // second copy.
        mPartnerTabFragment = (PartnerTabFragment) getFragmentManager().findFragmentById(R.id.lay_partner_tab);
        if (mPartnerTabFragment == null) {
            mPartnerTabFragment = new PartnerTabFragment();
            getFragmentManager().beginTransaction().add(R.id.lay_partner_tab, mPartnerTabFragment).commit();
        }

        // The intent extra gives the starting page; a saved value below takes precedence after
        // recreation.
        mPageIndex = getIntent().getIntExtra("page_index", 1);
        if (savedInstanceState != null) {
            mPageIndex = savedInstanceState.getInt("page_index", mPageIndex);
            // After recreation the manager re-attaches fragments, so looking them up by the tags
            // used in add keeps the references and avoids duplicates.
            mPartnerMsgFragment = (ContactListFragment) fm.findFragmentByTag("msg");
            mGetRequestFragment = (GetRequestFragment) fm.findFragmentByTag("get");
            mSendRequestFragment = (SendRequestFragment) fm.findFragmentByTag("send");
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (mPartnerMsgFragment == null) {
            mPartnerMsgFragment = new ContactListFragment();
            ft.add(R.id.lay_partner_msg_list, mPartnerMsgFragment, "msg");
        }
        mCurrFragment = mPartnerMsgFragment;
        // Points mCurrFragment at the restored list for the saved page so the next switch hides
        // the right one; if that list was not restored it stays on the contact list.
        if (mPageIndex == 2 && mGetRequestFragment != null) {
            mCurrFragment = mGetRequestFragment;
        } else if (mPageIndex == 3 && mSendRequestFragment != null) {
            mCurrFragment = mSendRequestFragment;
        }

        ft.commit();

    }

    /**
     * The initView and initData hooks run before super.onStart; both are empty here.
     */
    protected void onStart() {
        initView();
        initData();
        super.onStart();
    }


    protected void initData() {

    }

    protected void initView() {

    }

    protected void onResume() {
        super.onResume();
        // Re-applies the saved or requested page on every resume.
        mPartnerTabFragment.changeTab(mPageIndex);
        if(!PublicUtil.isConn(this))
            PublicUtil.showToast(this,getString(R.string.ppc_conection_wrong));
    }

    /**
     * Example: going from 1 to 2 the first time adds the received-requests list with tag "get",
     * hides the contact list and shows the new one in a single transaction.
     */
    public void onTabChanged(int index) {
        FragmentTransaction ft = fm.beginTransaction();
        switch (index) {
            case 1:
                if (mPartnerMsgFragment == null) {
                    mPartnerMsgFragment = new ContactListFragment();
                    ft.add(R.id.lay_partner_msg_list, mPartnerMsgFragment, "msg");
                }
                mShowFragment = mPartnerMsgFragment;
                mPageIndex = 1;
                break;
            case 2:
                if (mGetRequestFragment == null) {
                    mGetRequestFragment = new GetRequestFragment();
                    ft.add(R.id.lay_partner_msg_list, mGetRequestFragment, "get");
                }
                mShowFragment = mGetRequestFragment;
                mPageIndex = 2;
                break;
            case 3:
                if (mSendRequestFragment == null) {
                    mSendRequestFragment = new SendRequestFragment();
                    ft.add(R.id.lay_partner_msg_list, mSendRequestFragment, "send");
                }
                mShowFragment = mSendRequestFragment;
                mPageIndex = 3;
                break;
        }
        if (mCurrFragment != null) {
            ft.hide(mCurrFragment);
        }
        if (mShowFragment != null) {
            ft.show(mShowFragment);
            setCurrFragment(mShowFragment);
            mCurrFragment = mShowFragment;
        }
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore the same tab after recreation.
        outState.putInt("page_index", mPageIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed only to the visible list fragment.
        if (mCurrFragment != null) {
            mCurrFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
