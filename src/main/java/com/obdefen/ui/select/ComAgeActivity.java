/*
 * Builds the row list in onCreate, and the inner adapter reads it through the shared ages field. A
 * tap writes the chosen text into the launching intent under "age", sets RESULT_OK and finishes.
 * The toolbar's home arrow only goes back and leaves the result unset.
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

/**
 * Lets the user pick an age (or keep it secret) and returns it as the result.
 */
public class ComAgeActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView mTilte;
    private ListView lists;
    private ArrayAdapter<String> arrayadapter;
    public boolean b=true;
    private List<String> ages;
    private String min;
    private String max;
    private ThisLvAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_age);
        mToolbar = (Toolbar) findViewById(R.id.chhose_age_toolbar);
        mTilte = (TextView) findViewById(R.id.choose_age_tiltle);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ages = new ArrayList<>();
        lists= (ListView) findViewById(R.id.choose_age_list);
        // Registered before ages is filled, but it only reads the list when tapped, and by then
        // onCreate has finished.
        lists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String str=getResources().getString(R.string.ppc_comm_secret);
                Intent intent=getIntent();
                // Position 0 is the secret entry, so it sends the resource string. Any other
                // position i maps to age i-1; for example, row 26 gives "25".
                if(i!=0){
                    intent.putExtra("age",ages.get(i));
                }else{
                    intent.putExtra("age",str);
                }
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        // Adds 101 entries, "0" to "100", stored as strings.
        for(int i=0;i<101;i++){
            ages.add(i+"");
        }
        // Inserting at the front shifts every age down one slot, which gives 102 rows in all.
        ages.add(0,getResources().getString(R.string.ppc_comm_secret));
        mAdapter = new ThisLvAdapter(this);
        lists.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldBack=false;
        // Home returns true after going back; any other item defers to the superclass.
        if(item.getItemId()==android.R.id.home){
            shouldBack=true;
            onBackPressed();
        }else{
            shouldBack=super.onOptionsItemSelected(item);
        }
        return shouldBack;
    }

    private class ThisLvAdapter extends BaseAdapter {
        private Activity mActivity;
        private LayoutInflater mInflater;

        private ThisLvAdapter(Activity activity){
            this.mActivity = activity;
            this.mInflater = mActivity.getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_select_value, parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            String s= getItem(position);
            holder.tvName.setText(s);
            return convertView;
        }

        @Override
        public String getItem(int position) {
            return ages.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public int getCount() {
            return ages!=null?ages.size():0;
        }

        class ViewHolder{
            TextView tvName;
        }
    }
}
