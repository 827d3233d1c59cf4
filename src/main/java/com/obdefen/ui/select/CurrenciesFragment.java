/*
 * Lists currencies read from DBUtils on a background task and returns the tapped Currency to the
 * caller as the "data" extra before finishing. The load task fills mCurrencies, which the inner
 * adapter reads directly, and then calls notifyDataSetChanged. Rows keep the order getCurrencies
 * gives, with no sorting or filtering. The title bar back button is the only click handled besides
 * row taps.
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
import com.obdefen.db.data.Currency;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;

import java.util.ArrayList;

public class CurrenciesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View mContentView;

    private ListView mListView;
    private ThisLvAdapter mAdapter;
    private ArrayList<Currency> mCurrencies;
    private DBUtils mDbUtils;
    private RootViewManager mRootManager;

    /**
     * Takes no arguments, so onCreate reads none.
     */
    public static CurrenciesFragment newInstance() {
        CurrenciesFragment fragment = new CurrenciesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the task starts, so the adapter shows an empty list until loading
        // finishes.
        mCurrencies = new ArrayList<Currency>();
        mDbUtils = DBUtils.getInstance(getActivity());
        // getCurrencies runs off the main thread; onPostExecute appends on the main thread, where
        // the list and the adapter may be touched.
        new AsyncTask<Void, Integer, ArrayList<Currency>>(){

            @Override
            protected ArrayList<Currency> doInBackground(Void... params) {
                return mDbUtils.getCurrencies();
            }

            @Override
            protected void onPostExecute(ArrayList<Currency> result) {
                // Appends to the existing list, so the adapter built in onCreateView keeps reading
                // the same backing list.
                mCurrencies.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mRootManager.setTitle(R.string.ppc_currency_list_title);
        mRootManager.setContentView(R.layout.fragment_select_list);
        mRootManager.setBackClick(this);
        mContentView = mRootManager.getContentView();
        mListView = (ListView) mContentView.findViewById(R.id.lv_select_main);
        mAdapter = new ThisLvAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        return mRootManager.getRootView();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is wired, through setBackClick; any other id passes with no effect.
        switch (view.getId()) {
            case R.id.lay_title_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThisLvAdapter adapter = (ThisLvAdapter) parent.getAdapter();
        Currency currency = adapter.getItem(position);
        // Puts the tapped currency under "data" on the fragment's intent, sets it as an OK result
        // and closes straight away.
        Intent data = getIntent();
        data.putExtra("data", currency);
        setResult(Activity.RESULT_OK, data);
        finish();

    }

    /**
     * Reads the outer mCurrencies directly, so its row count follows that list's size.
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
        public Currency getItem(int position) {
            return mCurrencies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the Currency id as the row id.
            return getItem(position).id;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mCurrencies != null) {
                count = mCurrencies.size();
            }
            return count;
        }


        class ViewHolder {
            TextView tvName;
        }
    }
}
