/*
 * Editor for a short list of languages, returned to the caller as a Parcelable list. The caller
 * passes the starting list and a type that picks the title. The list is copied into lists, which
 * the adapter shows by reference, so adds and deletes both change the list that submit returns.
 * Adding goes through SelectActivity for a result, and onActivityResult accepts at most three
 * languages with distinct ids. The up arrow goes through onBackPressed, and this class sets no
 * result on that path.
 */
package com.obdefen.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.db.data.Language;
import com.obdefen.ui.BaseActivity;
import com.obdefen.ui.select.SelectActivity;
import com.obdefen.view.FixedHeightListView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class CompleteLanActivity extends BaseActivity {

    private Toolbar mToolbar;
    private static final int ACTION_LANG = 0xA;
    /**
     * Request code for the language picker, matched in onActivityResult.
     */
    private static final int REQ_SPEAK_T = 42;
    private TextView titletv;
    private ImageView mSubmitBtn;
    private TextView maddBtn;
    private FixedHeightListView listview;
    private ThisLanguagesAdapter mSpeaksAdapter;
    /**
     * Working copy shared with the adapter and returned under "data" on submit.
     */
    private ArrayList<Language> lists;

    /**
     * Puts both flags, the list and the type into extras; only the list and the type are used by
     * onCreate here.
     */
    public static void showEditlanForResult(Activity activity, int requestCode, boolean isquery, boolean isneedlevel, ArrayList<Language> lists, int type) {
        Intent intent = new Intent(activity, CompleteLanActivity.class);
        intent.putExtra("is_query", isquery);
        intent.putExtra("is_need_level", isneedlevel);
        intent.putParcelableArrayListExtra("list", lists);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_lan);
        mToolbar = (Toolbar) findViewById(R.id.complete_lan_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        boolean isquery = getIntent().getBooleanExtra("is_query", false);
        boolean isNeedLever = getIntent().getBooleanExtra("is_need_level", false);
        ArrayList<Language> lans = getIntent().getParcelableArrayListExtra("list");
        int type = getIntent().getIntExtra("type", -1);
        titletv = (TextView) findViewById(R.id.complete_lan_title_toolbar);
        // Any other type, including the default -1 when the extra is absent, keeps the layout's
        // title.
        if (type == 1) {
            titletv.setText(R.string.add_select_speaks_lan);
        } else if (type == 2) {
            titletv.setText(R.string.add_select_learn_lan);
        }
        listview = (FixedHeightListView) findViewById(R.id.lan_list_edit);
        // A new list is filled from the extra, so adds and removes do not change the caller's list
        // object; a missing extra gives an empty list.
        lists = new ArrayList<>();
        if (lans != null) {
            lists.addAll(lans);
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mSpeaksAdapter = new ThisLanguagesAdapter(this);
        listview.setAdapter(mSpeaksAdapter);
        maddBtn = (TextView) findViewById(R.id.edit_lan_add1);
        mSubmitBtn = (ImageView) findViewById(R.id.edit_lan_add);
        maddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen language comes back in onActivityResult under REQ_SPEAK_T.
                SelectActivity.showLangsForResult(CompleteLanActivity.this, REQ_SPEAK_T, false, true);
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the list as edited, including rows removed through the adapter's delete
                // buttons.
                intent.putParcelableArrayListExtra("data", lists);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mSpeaksAdapter.setData(lists);
        mSpeaksAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_SPEAK_T:
                switch (resultCode) {
                    case RESULT_OK:
                        // The picker returns one Language under "data"; it is added only if no
                        // entry has the same id and fewer than three are listed.
                        Language language = data.getParcelableExtra("data");
                        boolean isSuccess = true;
                        for (int i = 0; i < lists.size(); i++) {
                            if (lists.get(i).id == language.id) {
                                isSuccess = false;
                                break;
                            }
                        }
                        // Example: with two entries, a new id is added to make three; after that
                        // every pick is refused, whether it is a duplicate or not.
                        if (lists.size() >= 3) {
                            isSuccess = false;
                        }
                        if (isSuccess) {
                            lists.add(language);
                            mSpeaksAdapter.setData(lists);
                            mSpeaksAdapter.notifyDataSetChanged();
                        } else {
                            // The limit message is checked first, so a duplicate picked when the
                            // list is full reports the limit rather than the duplicate.
                            if (lists.size() >= 3) {
                                Toasty.warning(this, getString(R.string.ppc_lan_not_choose_three), Toast.LENGTH_SHORT, true).show();
                            } else {
                                Toasty.warning(this, getString(R.string.ppc_lan_not_choose), Toast.LENGTH_SHORT, true).show();
                            }
                        }
                        break;

                }
            default:
                // Every request code, including REQ_SPEAK_T after the handling above, reaches the
                // superclass handler.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 返回事件
     *
     * @param item {@link MenuItem}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess;
        int id = item.getItemId();
        // Unlike the submit button, this path sets no result here, so any edits are not sent back
        // from this class.
        if (id == android.R.id.home) {
            onBackPressed();
            isSuccess = true;
        } else {
            isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }

    /**
     * List adapter over the activity's language list; setData keeps the reference, not a copy, so
     * notifyDataSetChanged shows the activity's changes.
     */
    private class ThisLanguagesAdapter extends BaseAdapter {
        private Activity mActivity;
        private ArrayList<Language> mData;
        private LayoutInflater mInflater;

        ThisLanguagesAdapter(Activity activity) {
            this.mActivity = activity;
            mInflater = mActivity.getLayoutInflater();
        }

        void setData(ArrayList<Language> data) {
            this.mData = data;
        }

        @Override
        public int getCount() {
            // Reports zero rows until setData has been called.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Language getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids shift after a delete.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycles rows: a new row is inflated and its views are cached in a ViewHolder tag,
            // and a reused row reads that holder back.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_complete_lan, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_complete_lan_name);
                holder.tvLevel = (ImageView) convertView.findViewById(R.id.tv_item_complete_lan_level);
                holder.tvDel = (ImageView) convertView.findViewById(R.id.tv_item_complete_lan_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Language language = getItem(position);
            holder.tvName.setText(language.name);
            // Levels 1 to 4 map to the matching icons, and level 5 maps to iv_6.
            switch (language.level) {
                case 1:
                    holder.tvLevel.setImageResource(R.drawable.iv_1);
                    break;
                case 2:
                    holder.tvLevel.setImageResource(R.drawable.iv_2);
                    break;
                case 3:
                    holder.tvLevel.setImageResource(R.drawable.iv_3);
                    break;
                case 4:
                    holder.tvLevel.setImageResource(R.drawable.iv_4);
                    break;
                case 5:
                    holder.tvLevel.setImageResource(R.drawable.iv_6);
                    break;
            }
            // A fresh listener is set on every bind so it captures the current position; after a
            // removal, notifyDataSetChanged rebinds the rows and refreshes those positions.
            holder.tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            ImageView tvDel;
            ImageView tvLevel;
        }
    }
}
