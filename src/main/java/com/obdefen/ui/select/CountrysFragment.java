/*
 * Shows a pickable list of countries loaded from DBUtils on a background task. The first database
 * row is kept pinned at the top, and the rest are tagged with an initial letter by filledData and
 * sorted with PinyinComparatorFrom. The need_city argument set through newInstance decides what a
 * tap does. Without it, the tapped Country goes back as the "data" extra and the screen finishes.
 * With it, the tap is remembered and passed to SelectActivity.showProvinces, and a right title
 * button returns the remembered country as the "country" extra.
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
import com.obdefen.db.data.Country;
import com.obdefen.indexlist2.CharacterParser;
import com.obdefen.indexlist2.PinyinComparatorFrom;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountrysFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View mContentView;

    private ListView mListView;
    private ThisLvAdapter mAdapter;
    /**
     * Backing list shared with the adapter; created empty in onCreate and filled only by the load
     * task's onPostExecute, followed by notifyDataSetChanged.
     */
    private ArrayList<Country> mCountrys;
    private DBUtils mDbUtils;
    private boolean isNeedCity;
    private RootViewManager mRootManager;
    /**
     * Last tapped country; it stays null until a row is tapped, so the right button returns null
     * if pressed before any tap.
     */
    private Country mSelectCountry;
    private SelectActivity mActivity;

    private CharacterParser characterParser;
    private PinyinComparatorFrom pinyinComparator;

    /**
     * Defaults need_city to false, so a tap returns the country at once.
     */
    public static CountrysFragment newInstance() {
        return newInstance(false);
    }

    public static CountrysFragment newInstance(boolean isNeedCity) {
        CountrysFragment fragment = new CountrysFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("need_city", isNeedCity);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity stays null for any other host, and a need-city tap then only stores
        // mSelectCountry.
        if (activity instanceof SelectActivity) {
            mActivity = (SelectActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbUtils = DBUtils.getInstance(getActivity());
        isNeedCity = getArguments().getBoolean("need_city");
        mCountrys = new ArrayList<Country>();
        // The database read runs off the main thread; onPostExecute runs back on the main thread,
        // where mCountrys and the adapter may be touched.
        new AsyncTask<Void, Integer, ArrayList<Country>>() {

            @Override
            protected ArrayList<Country> doInBackground(Void... params) {

                return mDbUtils.getCountrys();
            }

            @Override
            protected void onPostExecute(ArrayList<Country> result) {

                // The first entry stays on top; the rest are sorted by pinyin
                Country china = result.get(0);

                // filledData reads characterParser, so it has to be set before that call below.
                characterParser = CharacterParser.getInstance();
                pinyinComparator = new PinyinComparatorFrom();
                ArrayList<Country> asd = new ArrayList<>();
                // Copies every row except index 0: rows [A, B, C] give [B, C] to tag and sort,
                // while A is put back at the front afterwards. An empty result already fails at
                // the get(0) above, so at least one row is required.
                for(int i=1;i<result.size();i++){
                    asd.add(result.get(i));
                }
                mCountrys.addAll(filledData(asd));
                Collections.sort(mCountrys, pinyinComparator);
                // The pinned entry is the original object rather than a filledData copy, so this
                // code sets no sort letters on it.
                mCountrys.add(0,china);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mRootManager.setTitle(R.string.ppc_country_list_title);
        mRootManager.setContentView(R.layout.fragment_select_list);
        mRootManager.setBackClick(this);
        // The right title button exists only in need-city mode, where a row tap no longer finishes
        // the screen.
        if (isNeedCity) {
            mRootManager.setRightClick(getString(R.string.ppc_comm_complete), this);
        }
        mContentView = mRootManager.getContentView();
        mListView = (ListView) mContentView.findViewById(R.id.lv_select_main);
        mAdapter = new ThisLvAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        return mRootManager.getRootView();
    }

    @Override
    public void onClick(View v) {
        Intent data;
        switch (v.getId()) {
            case R.id.lay_title_bar_back:
                finish();
                break;
            case R.id.lay_title_bar_right:
                // Returns the last tapped country under the "country" key, unlike the "data" key
                // used on the direct-tap path.
                data = getIntent();
                data.putExtra("country", mSelectCountry);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThisLvAdapter adapter = (ThisLvAdapter) parent.getAdapter();
        mSelectCountry = adapter.getItem(position);
        if (isNeedCity) {
            if (mActivity != null) {
                mActivity.showProvinces(mSelectCountry);
            }
        } else {
            Intent data = getIntent();
            data.putExtra("data", mSelectCountry);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Reads the outer mCountrys directly, so changes to that list appear after
     * notifyDataSetChanged.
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
            // Inflates a row only when no recycled view is offered; the ViewHolder kept in the tag
            // saves a findViewById on each bind.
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
        public Country getItem(int position) {
            return mCountrys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the Country id as the row id, which is also the id handed to onItemClick.
            return getItem(position).id;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mCountrys != null) {
                count = mCountrys.size();
            }
            return count;
        }

        class ViewHolder {
            TextView tvName;
        }
    }

    /**
     * Builds new Country objects holding only id and name, each tagged with a sort letter taken
     * from the first character of its pinyin spelling.
     */
    private List<Country> filledData(List<Country> date) {
        List<Country> mSortList = new ArrayList<Country>();

        for (int i = 0; i < date.size(); i++) {
            Country sortModel = new Country();
            //设置ID及姓名
            sortModel.id = date.get(i).id;
            sortModel.name = date.get(i).name;

            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).name);
            // Upper-cases the first pinyin character: a spelling starting "fa" gives "F", while
            // one starting with a digit is no letter and falls to "#". The substring needs a
            // spelling of at least one character.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }

        return mSortList;
    }
}
