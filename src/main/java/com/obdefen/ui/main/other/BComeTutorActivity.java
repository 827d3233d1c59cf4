/*
 * Collects one tutor offer (teaching language, fee, currency, lesson, qualification) plus a note,
 * sends it to the tutoring update API, and on success marks the saved account as a tutor. A
 * single-row adapter holds the offer in a BecomeTutor. Its text fields copy into that object on
 * focus change. The language and currency come back from SelectActivity through onActivityResult
 * into languageStr and costStr, which getView copies into the row. On create the user's profile is
 * fetched so its free-time data can go with the offer, and the submit button needs the agreement
 * checkbox ticked.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.data.Account;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.FreeTimes;
import com.obdefen.data.UserInfo;
import com.obdefen.db.DBUtils;
import com.obdefen.db.data.Currency;
import com.obdefen.db.data.Language;
import com.obdefen.model.Tutor.BecomeTutor;
import com.obdefen.ui.Tutor.TutorTimeActivity;
import com.obdefen.ui.select.SelectActivity;
import com.obdefen.util.PublicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BComeTutorActivity extends Activity implements View.OnClickListener {

    private ListView listview;
    private EditText mMoneyEdit;
    private TextView mTitleCenter;
    private ImageView mTitleRigth;
    private ImageView mTitleLeft;
    private TextView tvLanguage1;
    private TextView tvLanguage2;
    private TextView tvAddTime;
    private CheckBox checkBox;
    private TextView tvCost;
    private EditText mNoteEdit;
    /**
     * Name of the language picked under request code 1; getView copies it into the row's
     * BecomeTutor.
     */
    private String languageStr;
    private String language2Str;
    /**
     * Name of the currency picked under request code 3; getView copies it into the row the same
     * way.
     */
    private String costStr;
    /**
     * Starts as an empty UserInfo with its own FreeTimes, so submit can serialise freeTime before
     * the profile request returns; UserInfoApiListener replaces it with the server copy.
     */
    private UserInfo mTutorInfo;
    private String moneyStr;
    private String noteStr;
    private String code;
    private Button mBecomBtn;
    /**
     * The full currency picked under request code 3; its id fills the unite field both in the
     * submitted JSON and in btToJson.
     */
    private Currency currency;
    private ApiClient mApiClient;
    private ProgressDialog mPgDialog;
    private DBUtils mDbUtils;
    private TextView tvagreement;
    private Language language1;

    private String TLInfo;
    private List<String> lanarr;
    private Button becomeadd;

    @Override
    protected void onResume() {
        super.onResume();
        if (!PublicUtil.isConn(BComeTutorActivity.this)) {
            PublicUtil.showToast(BComeTutorActivity.this, getString(R.string.ppc_conection_wrong));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_become_tutor_text);
        mApiClient = ApiClient.getInstance(BComeTutorActivity.this);
        mTutorInfo = new UserInfo();
        mTutorInfo.freeTime = new FreeTimes();
        mPgDialog = new ProgressDialog(this);
        // Touches outside the dialog do not close it; the submit callbacks dismiss it.
        mPgDialog.setCanceledOnTouchOutside(false);
        mDbUtils = DBUtils.getInstance(getApplicationContext());
        mTitleLeft = (ImageView) findViewById(R.id.title_left);
        mTitleRigth = (ImageView) findViewById(R.id.title_rigth);
        mTitleCenter = (TextView) findViewById(R.id.title_center);

        mTitleLeft.setImageResource(R.drawable.fragment_chat);
        mTitleRigth.setVisibility(View.GONE);
        mTitleCenter.setText(R.string.become_tutor_text);

        checkBox = (CheckBox) findViewById(R.id.protocolcb);
        listview = (ListView) findViewById(R.id.become_tutor_listview);
        becomeadd = (Button) findViewById(R.id.become_tutor_add);

        // The adapter has to exist before any click can reach submit, since submit reads
        // adapter.btlist.
        adapter = new MyAdapter(this);
        listview.setAdapter(adapter);

        lanarr = new ArrayList<String>();

        tvagreement = (TextView) findViewById(R.id.agreementtv);
        tvagreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(BComeTutorActivity.this, TutorAgreementActivity.class));
            }
        });


        becomeadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens a dialog with a single text field; Cancel just closes it.
                final EditText inputServer = new EditText(BComeTutorActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(BComeTutorActivity.this);
                builder.setTitle("Server").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
                        .setNegativeButton("Cancel", null);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String server = inputServer.getText().toString();
                    }
                });
                builder.show();
            }
        });
        mNoteEdit = (EditText) findViewById(R.id.become_tutor_lear_text);
        mBecomBtn = (Button) findViewById(R.id.become_tutor_btn_ziliao);

        // Requests the logged-in user's profile. The result lands in mTutorInfo through
        // UserInfoApiListener, and on failure the empty default stays in place.
        Map<String, String> user = new HashMap<String, String>();
        user.put("loginId", AccountManager.getInstance(this).getAccount().id);
        mApiClient.invoke("app/usercenter/userinfo.json", user, UserInfo.class, new UserInfoApiListener());

        mTitleLeft.setOnClickListener(this);
        mBecomBtn.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.become_tutor_money_kinds_edit:
                SelectActivity.showCurrenciesForResult(BComeTutorActivity.this, 3);
                break;
            case R.id.become_tutor_btn_ziliao:
                Log.i("aaaaa", btToJson(adapter.btlist));
                // Submitting needs the agreement checkbox ticked; otherwise only a short toast is
                // shown and nothing is sent.
                if (checkBox.isChecked()) {
                    mPgDialog.setMessage(getString(R.string.ppc_modify_info_submit_doing));
                    mPgDialog.show();

                    noteStr = mNoteEdit.getText().toString();

                    Log.i("aaaaa", btToJson(adapter.btlist));

                    // Index 0 is the only row, since MyAdapter creates exactly one BecomeTutor.
                    BecomeTutor be = adapter.btlist.get(0);

                    // Builds a one-element JSON array by concatenation, using the same keys as
                    // btToJson. This string, not btToJson's result, is sent as tutorRelation. Fee,
                    // lesson and credential hold whatever the row last copied on a focus change.
                    String jsonstr = "[{\"teach\":\"" + be.getLangusge() + "\",\"pay\":\"" + be.getFee() + "\",\"unite\":\""
                            + currency.id + "\",\"course\":\"" + be.getLesson() + "\",\"qualifications\":\"" + be.getCredential() + "\"}]";


                    Map<String, String> params = new HashMap<String, String>();
                    params.put("loginId", AccountManager.getInstance(this).getAccount().id);
                    params.put("tutorRelation", jsonstr);

                    if (!TextUtils.isEmpty(noteStr) || noteStr != null)
                        params.put("tutornote", noteStr);
                    // The free-time schedule is sent as the JSON string produced by
                    // mTutorInfo.freeTime, which is either the empty default or the server's copy.
                    if (!TextUtils.isEmpty(mTutorInfo.freeTime.toJSONString()) || mTutorInfo.freeTime.toJSONString() != null)
                        params.put("freetime", mTutorInfo.freeTime.toJSONString());
                    mApiClient.invoke("app/tutoring/update.json", params, ApiStatus.class, new
                            ApiCompleteListener<ApiStatus>() {

                                // Both failure callbacks only close the progress dialog; the user
                                // stays on this screen with no message.
                                @Override
                                public void onException(String api, Exception e) {
                                    if (mPgDialog.isShowing()) {
                                        mPgDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onApiError(String api, ApiError error) {
                                    if (mPgDialog.isShowing()) {
                                        mPgDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onComplete(String api, ApiStatus data) {
                                    if (mPgDialog.isShowing()) {
                                        mPgDialog.dismiss();
                                    }
                                    // Only status 1 counts as success. The cached account is
                                    // flagged with tutorStatus 1 and saved locally, then
                                    // TutorTimeActivity opens with code "1" and this screen
                                    // closes. Any other status leaves the user here with the
                                    // dialog closed.
                                    if (data.status == 1) {
                                        PublicUtil.showToast(BComeTutorActivity.this, getString(R.string.ppc_public_update_icon_success));
                                        Account account = AccountManager.getInstance(BComeTutorActivity.this)
                                                .getAccount();
                                        account.tutorStatus = 1;
                                        AccountManager.getInstance(BComeTutorActivity.this).saveAccountInfo(account);
                                        startActivity(new Intent().setClass(BComeTutorActivity.this, TutorTimeActivity.class)
                                                .putExtra("code", "1"));
                                        finish();
                                    }
                                }

                            });


                } else {
                    Toast.makeText(this, "请同意波普汉语辅导规定", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void onweek(View view) {
        // Opens TutorTimeActivity with the same "code" the success path passes, so its submit uploads.
        startActivity(new Intent().setClass(BComeTutorActivity.this, TutorTimeActivity.class).putExtra("code", "1"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are matched by the request codes given to SelectActivity: 1 for the
        // language and 3 for the currency. Cancelled results change nothing. notifyDataSetChanged
        // makes getView run again so the row can pick up the new name.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    language1 = data.getParcelableExtra("data");
                    languageStr = language1.name;
                    adapter.notifyDataSetChanged();
                    break;

                case 3:
                    currency = data.getParcelableExtra("data");
                    costStr = currency.name;
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a successful response has an effect, replacing mTutorInfo; exceptions and API errors
     * are ignored.
     */
    private class UserInfoApiListener implements ApiCompleteListener<UserInfo> {

        @Override
        public void onException(String api, Exception e) {

        }

        @Override
        public void onApiError(String api, ApiError error) {

        }

        @Override
        public void onComplete(String api, UserInfo data) {
            mTutorInfo = data;

        }


    }

    public static final int PAGE_TYPE_ONE = 1;
    public static final int PAGE_TYPE_TWO = 2;

    /**
     * Serialises the first BecomeTutor through org.json into a one-element array string such as
     * [{"teach":…,"unite":…,"course":…,"pay":…,"qualifications":…}]. If a JSONException occurs,
     * the stack trace is printed and the empty string is returned. It reads currency.id, so a
     * currency must already be set from a request-code-3 result.
     */
    public String btToJson(List<BecomeTutor> betlist) {
        String jsonresult = "";
        BecomeTutor be = betlist.get(0);
        JSONObject data = new JSONObject();
        try {
            JSONArray jsonarray = new JSONArray();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("teach", be.getLangusge());
            jsonObj.put("unite", String.valueOf(currency.id));
            jsonObj.put("course", be.getLesson());
            jsonObj.put("pay", be.getFee());
            jsonObj.put("qualifications", be.getCredential());
            jsonarray.put(jsonObj);

            jsonresult = jsonarray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonresult;
    }

    public MyAdapter adapter;

    /**
     * Backs the ListView with a fixed list of BecomeTutor entries; getItem and getItemId both
     * return the position itself rather than the entry.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        private List<BecomeTutor> btlist;

        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            btlist = new ArrayList<BecomeTutor>();

            // The loop runs once, so the list always holds exactly one empty BecomeTutor that
            // submit later reads.
            for (int i = 0; i < 1; i++) {
                BecomeTutor bt = new BecomeTutor();
                btlist.add(bt);
            }

        }

        @Override
        public int getCount() {
            return btlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            // Reuses a recycled row when one is given; either way every value and listener is
            // rebound below.
            if (view == null) {
                view = inflater.inflate(R.layout.item_become_tutor, null);
            }
            final BecomeTutor bt = btlist.get(position);
            final EditText mMoneyEdit = (EditText) view.findViewById(R.id.become_tutor_money_edit);
            TextView tvLanguage = (TextView) view.findViewById(R.id.become_tutor_lan_text);
            final EditText tvLessom = (EditText) view.findViewById(R.id.become_tutor_lesson_edit);
            TextView tvCost = (TextView) view.findViewById(R.id.become_tutor_money_kinds_edit);
            final EditText tvCredential = (EditText) view.findViewById(R.id.become_tutor_credential_edit);

            mMoneyEdit.setText(bt.getFee());
            // Fee, credential and lesson are copied into bt whenever their field gains or loses
            // focus, so text typed into a field that still has focus has not reached bt yet.
            mMoneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    bt.setFee(mMoneyEdit.getText().toString());
                }
            });

            // A null language shows the hint string instead of a name.
            if (bt.getLangusge() == null) {
                tvLanguage.setText(R.string.ppc_complete_language_hint);
            } else {
                tvLanguage.setText(bt.getLangusge());
            }
            tvLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 sends the chosen language back to onActivityResult.
                    SelectActivity.showLangsForResult(BComeTutorActivity.this, 1);

                }
            });
            // bt takes languageStr only after the label above is set, so the label shows the value
            // bt held when this call began.
            bt.setLangusge(languageStr);

            tvCredential.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    bt.setCredential(tvCredential.getText().toString());
                }
            });


            // A null cost shows the money hint string instead of a currency name.
            if (bt.getCost() == null) {
                tvCost.setText(R.string.ppc_become_tutor_money_hint);
            } else {
                tvCost.setText(bt.getCost());
            }

            tvCost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 3 sends the chosen currency back to onActivityResult.
                    SelectActivity.showCurrenciesForResult(BComeTutorActivity.this, 3);
                }
            });
            // Same order as the language: the currency name is stored in bt after tvCost has been
            // labelled.
            bt.setCost(costStr);


            tvLessom.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    bt.setLesson(tvLessom.getText().toString());
                }
            });

            return view;
        }
    }
}
