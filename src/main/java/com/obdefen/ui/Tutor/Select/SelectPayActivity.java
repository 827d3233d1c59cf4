/*
 * Shows a list of hourly pay ranges and returns the chosen range to the calling activity as the
 * "pay" extra with RESULT_OK, then closes; the back button closes without a result.
 */
package com.obdefen.ui.Tutor.Select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.prirovio.partner.R;

public class SelectPayActivity extends FragmentActivity {
    private ListView listView;
    private ImageView mBackBtn;
    /**
     * The labels in rmb and the returned values in pays are parallel arrays: a row's position
     * indexes both, so the two must keep the same length and order.
     */
    private String[] rmb = new String[]{"0-50RMB/H", "50-100RMB/H", "100-200RMB/H", "200+RMB/H"};
    private String[] pays = new String[]{"0-50", "50-100", "100-200", "200+"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pay);
        listView = findViewById(R.id.select_pay_list);
        mBackBtn = findViewById(R.id.select_pay_info_back);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rmb);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Example: tapping the third row, "100-200RMB/H", sends back "100-200".
                intent.putExtra("pay", pays[position]);
                setResult(RESULT_OK, intent);
                SelectPayActivity.this.finish();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult call happens here, so the caller receives RESULT_CANCELED with no
                // data.
                finish();
            }
        });
    }
}
