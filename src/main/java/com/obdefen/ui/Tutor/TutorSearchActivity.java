/*
 * Collects tutor search criteria (a free-text name, pay, residence, nationality, sex and teaching
 * language) and opens TutorListActivity with them as intent extras. Each criterion row launches a
 * picker activity for a result. onActivityResult stores the returned value in a field and updates
 * that row's label, and the fields are read only when the search button is pressed. Search history
 * lives in the SerchTutorHistory table through LitePal. onCreate loads recent names into the
 * search bar's suggestions, and the search click saves new, non-empty terms before starting the
 * list screen and finishing this one.
 */
package com.obdefen.ui.Tutor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.prirovio.partner.R;
import com.obdefen.Bean.SerchTutorHistory;
import com.obdefen.api.ApiClient;
import com.obdefen.db.data.City;
import com.obdefen.db.data.Country;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Province;
import com.obdefen.db.data.Sex;
import com.obdefen.ui.Search.adapter.CustomSuggestionsAdapter;
import com.obdefen.ui.Search.bean.Product;
import com.obdefen.ui.Tutor.Select.SelectPayActivity;
import com.obdefen.ui.select.SelectActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TutorSearchActivity extends AppCompatActivity implements View.OnClickListener {

    private MaterialSearchBar searchBar;



    private CustomSuggestionsAdapter customSuggestionsAdapter;

    private ApiClient mApiClient;

    private Toolbar mToolbar;

    private Button mSearchBtn;

    private RelativeLayout mSearchPay;
    private RelativeLayout mSearchLiving;
    private RelativeLayout mTeachLay;
    private RelativeLayout mFromLay;
    private RelativeLayout mSearchSex;

    private TextView tvPay, tvLiving, tvSex, tvteach, tvfrom;

    /**
     * Request codes for the picker activities. Pay and sex use the literals 2 and 3 in onClick and
     * onActivityResult, so all five codes must stay distinct.
     */
    private static final int REQ_FROM = 31;

    private String SearchStr;

    /**
     * Residence filter as "countryId-provinceId-cityId", built in onActivityResult with 0 for each
     * missing level. It is empty when the picker returned no country.
     */
    private String mLiving;

    /** 老师居住地 **/
    private Country mLiveCountry; //居住国家
    private Province mLiveProvince;//居住省
    private City mLiveCity;//居住市

    /** 老师国籍 **/
    private Country mFromCountry; //老师国家

    private static final int REQ_LIVE = 32;
    private static final int REQ_SPEAK = 41;

    private Language mTeachLan;
    private Sex msex;
    private String from;
    private String Paystr;
    private int mPageType;
    /**
     * Up to five history names shown as suggestions. It is also the only list the search click
     * checks for duplicates before saving.
     */
    private List<String> lastSearches;
    private List<SerchTutorHistory> mDestList;

    private List<Product> suggestions = new ArrayList<>();
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_search);

        searchBar = (MaterialSearchBar) findViewById(R.id.searchBar);
        mSearchBtn = (Button) findViewById(R.id.tv_search_tutor_relation);
        mSearchBtn.setOnClickListener(this);

        lastSearches = new ArrayList<>();
        // Reverses the stored rows and keeps at most the first five names: with 3 rows len is 3,
        // and with 8 rows len is 5.
        mDestList = DataSupport.findAll(SerchTutorHistory.class);
        Collections.reverse(mDestList);
        int len = mDestList.size() >= 5 ? 5: mDestList.size();
        for(int i = 0; i < len; i++){
            lastSearches.add(mDestList.get(i).getName());
        }
        searchBar.setLastSuggestions(lastSearches);

        mToolbar = (Toolbar) findViewById(R.id.search_tutor_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    public void initView(){
        mSearchPay = (RelativeLayout) findViewById(R.id.search_pay_layout);
        mSearchLiving = (RelativeLayout) findViewById(R.id.search_tuto_living_layout);
        mTeachLay = (RelativeLayout) findViewById(R.id.search_teach_layout);
        mFromLay = (RelativeLayout) findViewById(R.id.search_tutor_from_layout);

        tvPay = (TextView) findViewById(R.id.search_pay_fee_text);
        tvLiving = (TextView) findViewById(R.id.search_tutor_address_text);
        mSearchSex = (RelativeLayout) findViewById(R.id.tutor_search_sex_layout);
        tvSex = (TextView) findViewById(R.id.search_tutor_choose_sex_text);
        tvteach = (TextView) findViewById(R.id.search_teach_language_text);
        tvfrom = (TextView) findViewById(R.id.search_tutor_from_address_text);

        mSearchPay.setOnClickListener(this);
        mSearchSex.setOnClickListener(this);
        mSearchLiving.setOnClickListener(this);
        mTeachLay.setOnClickListener(this);
        mFromLay.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_teach_layout:
                // Each picker's request code must match a branch in onActivityResult, or its
                // result is ignored.
                SelectActivity.showLangsForResult(this, REQ_SPEAK);
                break;
            case R.id.search_pay_layout:
                Intent PayIntent = new Intent().setClass(this,
                        SelectPayActivity.class);
                startActivityForResult(PayIntent, 2);
                break;
            case R.id.tutor_search_sex_layout:
                SelectActivity.showSexesForResult(this, 3, true);
                break;
            case R.id.search_tutor_from_layout:
                SelectActivity.showCountrysForResult(this, REQ_FROM);
                break;
            case R.id.search_tuto_living_layout:
                SelectActivity.showCountrysAndCitysForResult(this, REQ_LIVE);
                break;
            case R.id.tv_search_tutor_relation: {
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The duplicate check below compares only against the up-to-five suggestion names.
                // A term older than those is saved again as a new row.
                SearchStr = searchBar.getText().toString();
                boolean f = true;
                for(int i = 0; i < lastSearches.size(); i++){
                    if(SearchStr.equals(lastSearches.get(i))){
                        f = false;
                        break;
                    }
                }
                // Empty text is never stored in history. It is still sent as "snname" below,
                // because getText().toString() is not null.
                if(TextUtils.isEmpty(SearchStr)){
                    f = false;
                }
                if(f){
                    SerchTutorHistory history = new SerchTutorHistory();
                    history.setName(SearchStr);
                    history.save();
                }
                Intent i = new Intent(this, TutorListActivity.class);
                if (SearchStr != null) {
                    i.putExtra("snname", SearchStr);
                }
                if (from != null) {
                    i.putExtra("from", from);
                }
                if (mLiving != null) {
                    i.putExtra("living", mLiving);
                }
                if (Paystr != null) {
                    i.putExtra("pay", Paystr);
                }
                // Sex and language selections whose id is 1 are left out of the intent. Other ids
                // are sent as their decimal strings.
                if (msex != null && msex.id != 1) {
                    i.putExtra("sex", String.valueOf(msex.id));
                }
                if (mTeachLan != null && mTeachLan.id != 1) {
                    i.putExtra("teach", String.valueOf(mTeachLan.id));
                }
                // page is never changed in this class, so the list screen always receives "0".
                // "other" is sent as an int extra, not a string.
                i.putExtra("page", String.valueOf(page));
                i.putExtra("other", 1);
                startActivityForResult(i, 1);
                // Finishing right after starting the list removes this screen from the back stack,
                // so the chosen criteria are not kept here.
                finish();
                break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: // 返回按钮
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch reads extras from data, so each one relies on the picker returning a
        // non-null intent together with RESULT_OK.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Paystr = data.getStringExtra("pay");
            tvPay.setText(Paystr);
        }
        if (requestCode == 3 && resultCode == RESULT_OK) {
            msex = (Sex) data.getParcelableExtra("data");

            tvSex.setText(msex.name);
        }
        if (requestCode == REQ_LIVE && resultCode == RESULT_OK) {
            mLiveCountry = data.getParcelableExtra("country");
            mLiveProvince = data.getParcelableExtra("province");
            mLiveCity = data.getParcelableExtra("city");
            // text is the visible label and mLiving is the id path. With country 5, province 7 and
            // no city, text holds the two names and mLiving is "5-7-0". With only country 5,
            // mLiving is "5-0-0". With no country, both stay empty.
            String text = "";
            mLiving = "";
            if (mLiveCountry != null) {
                text += mLiveCountry.name;
                mLiving += mLiveCountry.id;
                if (mLiveProvince != null) {
                    text += " " + mLiveProvince.name;
                    mLiving += "-" + mLiveProvince.id;
                    if (mLiveCity != null) {
                        text += " " + mLiveCity.name;
                        mLiving += "-" + mLiveCity.id;
                    }else{
                        mLiving += "-0";
                    }
                }else{
                    mLiving += "-0" + "-0";
                }
            }
            tvLiving.setText(text);
        }
        if (requestCode == REQ_SPEAK && resultCode == RESULT_OK) {
            Language lan = data.getParcelableExtra("data");

            // A null language keeps the previous selection and its label unchanged.
            if (lan != null) {
                mTeachLan = lan;
                tvteach.setText(mTeachLan.name);
            }
        }
        if (requestCode == REQ_FROM && resultCode == RESULT_OK) {
            mFromCountry = data.getParcelableExtra("data");

            String text = "";
            // Nationality uses the same three-part format as mLiving, with province and city fixed
            // at 0, so country 5 gives "5-0-0". No country leaves from as an empty string, which
            // is still sent because it is not null.
            from = "";
            if (mFromCountry != null) {
                text += mFromCountry.name;
                from += mFromCountry.id + "-" + 0 + "-" + 0;
            }
            tvfrom.setText(text);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
