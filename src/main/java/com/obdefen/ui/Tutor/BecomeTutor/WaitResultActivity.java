/*
 * Checks the current user's tutor status when the screen opens and reacts to the reply. onCreate
 * sends the stored account id as both loginId and targetId to app/userinfo.json. A status of 3 is
 * recorded in AccountManager and switches the title to the success text. A status of 4 is
 * recorded, and this screen is replaced by BecomeTutorFailActivity with a warning toast. Any other
 * status, an exception or an API error leaves the screen as the layout drew it. Leaving by back or
 * the up arrow opens MainActivity.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.UserInfo;
import com.obdefen.ui.main.MainActivity;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

public class WaitResultActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView mTitletv;
    private ImageView imageView;
    private Toolbar mToolbar;
    private AccountManager accountManager;
    private ApiClient mApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_result);
        mTitletv = findViewById(R.id.become_tutor_wait_title);
        mToolbar=findViewById(R.id.wait_result_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getAccount() must already hold an account at this point; its id selects the user whose
        // status is fetched.
        String id = AccountManager.getInstance(this).getAccount().id;
        accountManager = AccountManager.getInstance(this);
        mApiClient = ApiClient.getInstance(this);
        Map<String, String> params = new HashMap<>();
        params.put("loginId", id);
        params.put("targetId", id);
        // The reply arrives through the listener after onCreate has returned, so the title shows
        // its layout text until then.
        mApiClient.invoke("app/userinfo.json", params, UserInfo.class, new ApiCompleteListener<UserInfo>() {
            @Override
            public void onException(String api, Exception e) {

            }

            @Override
            public void onApiError(String api, ApiError error) {

            }

            @Override
            public void onComplete(String api, UserInfo data) {
                Log.i("xxx",data.tutorStatus+"");
                // These are two separate if statements, but tutorStatus holds a single value, so
                // at most one branch runs.
                if (data.tutorStatus==3){
                    accountManager.updateTutorStatus(3);
                    mTitletv.setText(R.string.ppc_beacome_tutor_su_title);
                }
                if (data.tutorStatus==4) {
                    accountManager.updateTutorStatus(4);
                    Intent intent = new Intent(WaitResultActivity.this, BecomeTutorFailActivity.class);
                    WaitResultActivity.this.startActivity(intent);
                    // finish() drops this screen, so pressing back on the failure screen does not
                    // return here.
                    WaitResultActivity.this.finish();
                    Toasty.warning(WaitResultActivity.this,getString(R.string.ppc_toas_waite_wait_f),Toast.LENGTH_SHORT,true).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity with the extra "bo" set to 3, then the default back handling
        // finishes this screen; the up arrow also reaches here through onOptionsItemSelected.
        startActivity(new Intent(this, MainActivity.class).putExtra("bo",3));
        super.onBackPressed();
    }
}
