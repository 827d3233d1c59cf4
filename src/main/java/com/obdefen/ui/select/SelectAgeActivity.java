/*
 * Lets the user pick an age range from a fixed list of twelve five-year bands and returns its
 * bounds to the caller. Each band is stored as a "min-max" string. Tapping a row splits it on "-"
 * and puts both parts, as strings, in the result intent under "min" and "max" before finishing.
 * onCreate builds the list, and a small adapter displays it from the same ages field.
 */
package com.obdefen.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovio.partner.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAgeActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView mTilte;
    private ListView lists;
    /**
     * Shared by the click listener and the adapter; each entry must have exactly one "-", because
     * the listener takes the text on both sides of it.
     */
    private List<String>  ages;
    private ThisLvAdapter mAdapter;
    private ArrayAdapter<String> arrayadapter;
    public boolean b= true;
    private String min;
    private String max;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_age2);
        mToolbar = (Toolbar) findViewById(R.id.add_course_toolbar);
        mTilte = (TextView) findViewById(R.id.select_age_tiltle);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);// 设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ages=new ArrayList<>();
        lists= (ListView) findViewById(R.id.select_age_list);

        lists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a tap at position 2 reads "11-15", which gives min "11" and max
                // "15".
                String str = ages.get(position);
                String[] split = str.split("-");
                // Reusing the launch intent as the result carries back any extras the caller
                // supplied.
                Intent intent = getIntent();
                intent.putExtra("min", split[0]);
                intent.putExtra("max",split[1]);
                setResult(Activity.RESULT_OK, intent);
                finish();


            }
        });
        // Rows appear in this insertion order. The listener is attached before the data is added,
        // which works because it reads ages only when a row is tapped.
        ages.add("0-5");
        ages.add("6-10");
        ages.add("11-15");
        ages.add("16-20");
        ages.add("21-25");
        ages.add("26-30");
        ages.add("31-35");
        ages.add("36-40");
        ages.add("41-45");
        ages.add("46-50");
        ages.add("51-55");
        ages.add("56-60");

        mAdapter=new ThisLvAdapter(this);
        lists.setAdapter(mAdapter);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's home arrow, enabled in onCreate, behaves like the Back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Adapter over the outer ages list. Strings carry no id, so the row id is the position, and
     * row views are recycled through a ViewHolder tag.
     */
    private class ThisLvAdapter extends BaseAdapter {

        private Activity mActivity;
        private LayoutInflater mInflater;

        private ThisLvAdapter(Activity activity) {
            this.mActivity = activity;
            this.mInflater = this.mActivity.getLayoutInflater();
        }

        @Override
        public String getItem(int position) {
            return ages.get(position);
        }

        @Override
        public int getCount() {
            int count = 0;
            if (ages != null) {
                count = ages.size();
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.mInflater.inflate(R.layout.item_select_value, parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(getItem(position));
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
        }
    }



}
