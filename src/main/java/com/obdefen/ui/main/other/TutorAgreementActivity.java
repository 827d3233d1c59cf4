/*
 * Shows the tutor agreement layout under a toolbar whose up arrow acts as back.
 */
package com.obdefen.ui.main.other;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prirovio.partner.R;

/**
 * 导师协议: shows the tutor agreement text.
 */
public class TutorAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_agreement);
        Toolbar toolbar = findViewById(R.id.tutor_agreement_toolbar);
        toolbar.setTitle(R.string.ppc_tutor_agreement_link);
        // The toolbar must be the support action bar before getSupportActionBar() can return it to
        // enable the up arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and is handled like the back button; other
        // items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
