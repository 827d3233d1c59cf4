/*
 * Shows languages read from DBUtils on a background task. A tap either returns the tapped Language
 * as the "data" extra or, when need-level is set, hands it to SelectActivity.showLanguageLevels so
 * a level can be chosen next. Both flags arrive through newInstance: is_query goes straight to
 * getLanguages as the task parameter, and is_need_level picks the tap behaviour. The task filters
 * four fixed ids out of the result into mLanguages, which the inner adapter reads directly before
 * it is told to refresh.
 */
package com.obdefen.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.db.DBUtils;
import com.obdefen.db.data.Language;
import com.obdefen.indexlist.StringMatcher;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

import java.util.ArrayList;

public class LanguagesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View mContentView;

    private ListView mListView;
    private ThisLvAdapter mAdapter;
    private ArrayList<Language> mLanguages;
    private RootViewManager mRootManager;
    private DBUtils mDbUtils;
    private boolean isQuery;
    private boolean isNeedLevel;
    private SelectActivity mActivity;

    public static LanguagesFragment newInstance(boolean isQuery, boolean isNeedLevel) {
        LanguagesFragment fragment = new LanguagesFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_query", isQuery);
        arguments.putBoolean("is_need_level", isNeedLevel);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SelectActivity) {
            mActivity = (SelectActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanguages = new ArrayList<Language>();
        mDbUtils = DBUtils.getInstance(getActivity());
        // Missing arguments default to false, meaning the plain list and a direct return.
        isQuery = getArguments().getBoolean("is_query", false);
        isNeedLevel = getArguments().getBoolean("is_need_level", false);
        // The Boolean type parameter carries isQuery into doInBackground as params[0] through
        // execute.
        new AsyncTask<Boolean, Integer, ArrayList<Language>>() {

            @Override
            protected ArrayList<Language> doInBackground(Boolean... params) {

                return mDbUtils.getLanguages(params[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<Language> result) {

                // Leave out the languages with these ids
                for (int i = 0; i < result.size(); i++) {
                    // Rows whose id equals any of these four values are dropped; every other row
                    // is kept in database order.
                    if (result.get(i).id != 17581 && result.get(i).id != 17582 && result.get(i).id != 17583 && result.get(i).id != 17584) {
                        mLanguages.add(result.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }.execute(isQuery);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mRootManager.setTitle(R.string.ppc_language_title);
        mRootManager.setContentView(R.layout.fragment_select_list);
        mRootManager.setBackClick(this);
        mContentView = mRootManager.getContentView();
        mListView = (ListView) mContentView.findViewById(R.id.lv_select_lang);
        mAdapter = new ThisLvAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        return mRootManager.getRootView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Casts the adapter's Object item back to Language.
        Language language = (Language) parent.getAdapter().getItem(position);
        if (isNeedLevel) {
            // This path relies on the host being a SelectActivity, since onAttach sets mActivity
            // only in that case.
            mActivity.showLanguageLevels(language);
        } else {
            Intent data = getIntent();
            data.putExtra("data", language);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private class ThisLvAdapter extends BaseAdapter {

        private Activity mActivity;
        private LayoutInflater mInflater;
        /**
         * Holds 27 section labels: index 0 is "#" and indexes 1 to 26 are A to Z.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        private ThisLvAdapter(Activity activity) {
            mActivity = activity;
            mInflater = mActivity.getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled row is offered; the tagged ViewHolder spares a lookup
            // on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_select_value, parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(getItem(position).name);
            return convertView;
        }

        @Override
        public Language getItem(int position) {
            return mLanguages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the Language id as the row id.
            return getItem(position).id;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mLanguages != null) {
                count = mLanguages.size();
            }
            return count;
        }

        /**
         * Searches from the requested section back toward section 0 and returns the first row
         * matched by StringMatcher.match, so a letter with no rows falls back to the nearest
         * earlier letter. Section 0 is tried against the digits 0 to 9, and 0 is returned if
         * nothing matches.
         */
        public int getPositionForSection(int section) {
            for (int i = section; i >= 0; i--) {
                for(int j = 0; j < getCount(); j++) {
                    if(i==0){
                        for(int k = 0; k <= 9; k++) {
                            if(StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(k))) {
                                return j;
                            }
                        }
                    } else {
                        if(StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(mSections.charAt(i)))) {
                            return j;
                        }
                    }
                }
            }
            return 0;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }


        /**
         * Turns each character of mSections into its own string, giving 27 labels in the same
         * order as the section indexes used by getPositionForSection.
         */
        public Object[] getSections() {
            String[] sections=new String[mSections.length()];
            for(int i=0;i<mSections.length();i++)
                sections[i]=String.valueOf(mSections.charAt(i));
            return sections;
        }


        class ViewHolder {
            TextView tvName;
        }
    }
}
