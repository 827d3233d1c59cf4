/*
 * Shows two editing pages, user info and tutor editing, in a ViewPager with tabs, under a toolbar
 * whose home arrow acts as back. The pager adapter serves the activity's own fragments list and
 * takes its tab titles from two string resources. Activity results arriving here are passed on to
 * each fragment in that list.
 */
package com.obdefen.ui.main.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.data.up.PartnerInfo2;
import com.obdefen.ui.fragment.PersonTabFragment;
import com.obdefen.ui.fragment.UpdataUserInfoFragment;
import com.obdefen.ui.user.Fragment.TutorEditFragment;

import java.util.ArrayList;
import java.util.List;

public class UpdateInfoActivity extends AppCompatActivity {


    private Toolbar mToolbar;
    private TextView mTitleCenter;


    private PartnerInfo2 mInfo;

    private int mPageIndex;
    /**
     * Opens this screen with a plain intent carrying no extras.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);
        context.startActivity(intent);
    }

    private ViewPager viewPager;  //对应的viewPager
    private List<Fragment> fragments;
    private TabLayout tabLayout;
    private UpdataUserInfoFragment muserfrgament;
    private PersonTabFragment mPersonTabFragment;
    private FragmentManager fm = getSupportFragmentManager();
    private SimpleFragmentPagerAdapter pagerAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_person_info);
        fragments = new ArrayList<>();
        muserfrgament = UpdataUserInfoFragment.newInstance();
        // List order sets the tab order: index 0 is the user info page and index 1 the tutor page,
        // which must line up with the entries in tabTitles.
        fragments.add(muserfrgament);
        fragments.add(new TutorEditFragment());
        // The adapter reads the fragments list whenever it is queried, so the list is filled
        // before setAdapter.
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager = (ViewPager) findViewById(R.id.update_viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.update_tablayout);
        // Builds one tab per adapter page and takes each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        mToolbar = (Toolbar) findViewById(R.id.edit_data_toolbar);
        // The empty title keeps the toolbar from showing any action bar text.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Shows the up arrow; taps on it arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;
        /**
         * Titles are looked up by page position, so each fragments entry needs a title at the same
         * index; a third fragment would index past this two-entry array.
         */
        private String[] tabTitles = new String[]{getString(R.string.ppc_edit_user_info),getString(R.string.ppc_edit_lesson_info)};
        private Context context;

        public SimpleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            // The page count follows the fragments list size.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return tabTitles[position];
        }

    }

    @Override
    protected void onStart() {
        // Both hooks run on every start, including returns from another activity, and run before
        // super.onStart.
        initView();
        initData();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    protected void initView() {


    }

    protected void initData() {


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("page_index", mPageIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for requests started from a fragment come back to this activity, so each
        // non-null fragment in the list gets them in turn.
        if(fragments!=null){
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key and is consumed here; other items go to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
