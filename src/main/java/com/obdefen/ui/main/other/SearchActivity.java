/*
 * Hosts the search screen: a tab fragment in lay_search_tab and two result fragments that share
 * lay_search_list, one for the general partner search and one for search by id. showPartner starts
 * it with the search type and the chosen speak, learn and sex values as extras, and those extras
 * are handed whole to the general-search fragment. Each tab change runs one fragment transaction.
 * It adds the chosen fragment the first time, hides the one on screen and shows the chosen one, so
 * both keep their state across switches. mPageIndex remembers the last tab, and onResume selects
 * it again.
 */
package com.obdefen.ui.main.other;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Sex;
import com.obdefen.ui.base.BaseActivity;
import com.obdefen.ui.fragment.SearchAllFragment;
import com.obdefen.ui.fragment.SearchIdFragment;
import com.obdefen.ui.fragment.SearchTabFragment;
import com.obdefen.util.PublicUtil;

/**
 * 搜索界面
 */

public class SearchActivity extends BaseActivity
        implements SearchTabFragment.OnTabChangeListener{


    /* 通用搜索 */
    public final static int SEARCH_TYPE_PARTNER    = 1;
    /**
     * Read from the "type" extra in initContent.
     */
    private int mSearchType;

    /**
     * Taken in the constructor and used for every transaction here, including the add of the tab
     * fragment and both result fragments.
     */
    private FragmentManager fm;
    private SearchTabFragment mSearchTabFragment;
    /**
     * The fragment now on screen, hidden at the next tab change; null until the first change.
     */
    private Fragment mCurrFragment;
    /**
     * The fragment the latest tab change chose; for a tab index other than 1 or 2 it keeps its
     * previous value, so that fragment stays shown.
     */
    private Fragment mShowFragment;

    private SearchAllFragment  mSearchAllFragment;
    private SearchIdFragment mSearchIdFragment;
    /**
     * Last chosen tab, 1 for the general search or 2 for search by id; onResume selects it again.
     */
    private int mPageIndex;

    private ImageView mTitleLeft;
    private ImageView mTitleRigth;
    private TextView mTitleCenter;

    public SearchActivity() {
        fm = getSupportFragmentManager();
    }

    /**
     * 搜索对方的信息，即通用搜索
     *
     * @param context 上下文
     * @param spk 说的语言
     * @param lan 需要学的语言
     * @param sex 性别
     */
    public static void showPartner(Context context, Language spk, Language lan, Sex sex) {
        // These extra keys are read back in initContent and, through getExtras, by the
        // general-search fragment.
        Intent intent = new Intent(context, SearchActivity.class);
        //当前的搜索类型，哪种搜索类型
        intent.putExtra("type", SEARCH_TYPE_PARTNER);
        intent.putExtra("speak",spk);
        intent.putExtra("learn",lan);
        intent.putExtra("sex",sex);
        context.startActivity(intent);
    }

    @Override
    protected void initContent() {
        // Started from outside (a launcher), with no extras: the partner search, nothing preset.
        getIntent().putExtra("type", getIntent().getIntExtra("type", SEARCH_TYPE_PARTNER));

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_search_info);

        // Always present here because the extra was filled in just above, so the 0 default is not
        // reached.
        mSearchType =  getIntent().getIntExtra("type", 0);
        /* 初始化默认Tab */
        mSearchTabFragment = new SearchTabFragment();
        // Start on the general search tab until onTabChanged records another.
        mPageIndex = 1;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.lay_search_tab, mSearchTabFragment);
        transaction.commit();
    }

    /**
     * Uses the title views, so initView must have run first.
     */
    @Override
    protected void initData() {

        /* 添加标题栏 */
        mTitleLeft.setImageResource(R.drawable.fragment_chat);
        mTitleRigth.setVisibility(View.GONE);
        mTitleCenter.setText(R.string.search_title_text);
    }

    @Override
    protected void initView() {

        mTitleLeft = (ImageView) findViewById(R.id.title_left);
        mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
        mTitleCenter = (TextView) findViewById(R.id.title_center);

        mTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* 修改为默认Tab */
        mSearchTabFragment.changeTab(mPageIndex);
        /* 检查联网状态 */
        if(!PublicUtil.isConn(this)){

            // Only a toast is shown when offline; nothing is retried or blocked.
            String str=this.getString(R.string.ppc_conection_wrong);

            PublicUtil.showToast(this, str);
        }
    }

    @Override
    public void onTabChanged(int tabIndex) {

        FragmentTransaction transaction = fm.beginTransaction();

        // Tab 1 is the general search and tab 2 search by id; each fragment is created and added
        // once, then only shown or hidden.
        switch (tabIndex) {

            case 1:
                if (mSearchAllFragment == null) {
                    switch (mSearchType) {
                        case SEARCH_TYPE_PARTNER:
                            // The fragment gets every extra of the starting intent, so the speak,
                            // learn and sex choices reach it unchanged.
                            mSearchAllFragment = SearchAllFragment.newInstance(
                                    1, getIntent().getExtras());
                            break;
                    }
                    // The tag lets this fragment be found again in the manager by name.
                    transaction.add(R.id.lay_search_list, mSearchAllFragment,
                            "search_all");
                }
                mPageIndex = 1;
                mShowFragment = mSearchAllFragment;
                break;

            case 2:
                if (mSearchIdFragment == null) {
                    mSearchIdFragment = SearchIdFragment.newInstance(2);
                    transaction.add(R.id.lay_search_list, mSearchIdFragment,
                            "search_id");
                }
                mPageIndex = 2;
                mShowFragment = mSearchIdFragment;
                break;

            default:
                break;
        }
        /* hide当前的Fragment */
        if(mCurrFragment != null) {
            transaction.hide(mCurrFragment);
        }
        /* 显示选择的Fragment */
        if(mShowFragment != null) {
            transaction.show(mShowFragment);
            // Tells the base activity which fragment is now current; mCurrFragment then follows,
            // so the next change hides this one.
            setCurrFragment(mShowFragment);
            mCurrFragment = mShowFragment;
        }

        // The hide, the show and any add go out together in this single commit.
        transaction.commit();
    }
}
