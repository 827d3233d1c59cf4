/*
 * Lets the user pick a proficiency level for a Language passed in through newInstance, listing the
 * strings of the ppc_language_levels array resource. A tap writes a 1-based level into that
 * Language and returns it as the "data" extra before finishing. Nothing is loaded in the
 * background, so the list is complete as soon as the view is created.
 */
package com.obdefen.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.db.data.Language;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

public class LanguageLevelsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View mContentView;

    private ListView mListView;
    private String[] mLevels;
    private ThisLvAdapter mAdapter;
    private RootViewManager mRootManager;
    private Language mLanguage;
    private SelectActivity mActivity;

    public static LanguageLevelsFragment newInstance(Language language) {
        LanguageLevelsFragment fragment = new LanguageLevelsFragment();
        Bundle arguments = new Bundle();
        // The language travels as a Parcelable argument and is read back in onCreate; it has to be
        // non-null for onItemClick to set its level.
        arguments.putParcelable("language", language);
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
        // Array order fixes the level numbers: the string at index i stands for level i + 1.
        mLevels = getResources().getStringArray(R.array.ppc_language_levels);
        mLanguage = getArguments().getParcelable("language");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mRootManager.setTitle(R.string.ppc_level_title);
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
        // Row positions start at 0 while levels start at 1, so tapping the third row (position 2)
        // stores level 3.
        mLanguage.level = position + 1;
        Intent data = getIntent();
        data.putExtra("data", mLanguage);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Reads the outer mLevels array, so the row count is the array length.
     */
    private class ThisLvAdapter extends BaseAdapter {

        private Activity mActivity;
        private LayoutInflater mInflater;

        private ThisLvAdapter(Activity activity) {
            mActivity = activity;
            mInflater = mActivity.getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_select_value, parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row text is the level string itself.
            holder.tvName.setText(getItem(position));
            return convertView;
        }

        @Override
        public String getItem(int position) {
            return mLevels[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id because plain strings have no id of their own.
            return position;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mLevels != null) {
                count = mLevels.length;
            }
            return count;
        }


        class ViewHolder {
            TextView tvName;
        }
    }
}
