/*
 * Binds Partner records to RecyclerView rows and groups them under sticky headers by the first
 * character of each partner's pinyin. onBindViewHolder fills the simple fields directly. It then
 * runs an AsyncTask on the thread pool that resolves sex, age and country through DBUtils on a
 * cloned partner, and applies the result only if the holder still shows the same partner id.
 * Clicks and long clicks report the holder's stored position to an optional
 * OnRecyclerViewListener. getPositionForSection finds the first row for a letter, and the list is
 * expected to be ordered by pinyin so that rows sharing a letter sit together.
 */
package com.obdefen.ui.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.data.Lang;
import com.obdefen.data.Partner;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.main.LangsAdapter;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.FixedHeightGridView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录子条目适配器
 */
public class ContactRecyclerAdapter extends RecyclerView.Adapter<ContactRecyclerAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    /**
     * The caller's list is used directly, so callers must notify the adapter after changing it.
     */
    private List<Partner> mDataList;
    /**
     * Optional: while it is null, clicks and long clicks do nothing.
     */
    private OnRecyclerViewListener onRecyclerViewListener;
    private Context context;
    private DBUtils mDbUtils;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public ContactRecyclerAdapter(Activity activity, List<Partner> dataList) {
        this.mActivity = activity;
        this.mDataList = dataList;
        // DBUtils does the code-to-text lookups, both during binding and in the background task.
        mDbUtils = DBUtils.getInstance(activity.getApplicationContext());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_parners, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stored here so that the click handlers can report the position this holder was bound at.
        holder.vhPosition = holder.getAdapterPosition();
        final Partner partner = mDataList.get(position);
        // Holders are recycled, so the background task compares its result against this tag before
        // writing into the row.
        holder.tag = partner;
        // Only the first row hides its top divider line.
        if (position == 0) {
            holder.vLayLineTop.setVisibility(View.GONE);
        } else {
            holder.vLayLineTop.setVisibility(View.VISIBLE);
        }
        holder.vLayOther.setVisibility(View.VISIBLE);
        //昵称
        holder.tvNickName.setText(partner.nickname);
        // The literal string "null" marks a missing mother tongue. In that case the first spoken
        // language is looked up instead, which needs speaks to be non-empty.
        if ("null".equals(partner.monther)) {
            holder.tvMonther.setText(mDbUtils.getValue(partner.speaks.get(0).lan));
        } else {
            holder.tvMonther.setText(partner.monther);
        }

        // The default face is set before the image load, so a recycled row does not show the
        // previous partner's photo while the new one loads.
        holder.ivFacePhoto.setImageResource(R.drawable.ppc_user_ig);
        if (partner.online) {
            holder.ivOnline.setVisibility(View.VISIBLE);
        } else {
            holder.ivOnline.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(partner.distance)) {
            holder.tvDistance.setVisibility(View.VISIBLE);
            holder.tvDistance.setText(partner.distance);
        } else {
            holder.tvDistance.setVisibility(View.GONE);
        }
        //显示头像
        //加载图片
        ImageLoader.getInstance().displayImage(partner.faceFile, holder.ivFacePhoto);
        // A new LangsAdapter is made on every bind and shows only the first learned language, so
        // learns must not be empty.
        final LangsAdapter learnAdapter = new LangsAdapter(mActivity);
        holder.fhgvLearns.setAdapter(learnAdapter);
        List<Lang> learndata = new ArrayList<>();
        learndata.add(partner.learns.get(0));
        learnAdapter.setData(learndata);
        //加载基础信息
        AsyncTask<Partner, Integer, Partner> asyncTask = new AsyncTask<Partner, Integer, Partner>() {
            @Override
            protected Partner doInBackground(Partner... params) {
                // The work is done on a clone, so the background changes never touch the partner
                // stored in mDataList.
                Partner partner = params[0].clone();
                String secret = mActivity.getString(R.string.ppc_comm_secret);
                // An empty sex becomes the "secret" text. Otherwise the value is looked up, and an
                // empty lookup result also becomes the "secret" text.
                partner.sex = TextUtils.isEmpty(partner.sex) ? secret : mDbUtils.getValue(partner.sex);
                partner.sex = TextUtils.isEmpty(partner.sex) ? secret : partner.sex;
                partner.ages = TextUtils.isEmpty(partner.ages) ? secret : partner.ages;
                // Only the part before the first "-" is looked up as a country. A value with no
                // "-" is looked up whole, and an empty value splits to a single empty part, which
                // ends up as the "secret" text.
                String[] froms = partner.from.split("-");
                partner.from = TextUtils.isEmpty(froms[0]) ? "" : mDbUtils.getCountry(froms[0]);
                partner.from = TextUtils.isEmpty(partner.from) ? secret : partner.from;
                return partner;
            }

            @Override
            protected void onPostExecute(Partner result) {
                // only update the holder if it still shows the same partner
                if (result.id.equals(((Partner) holder.tag).id) && result.id.equals(((Partner) holder.tag).id)) {
                    mActivity.getString(R.string.ppc_partner_info, result.sex, result.ages, result.from);
                    holder.tvage.setText(result.ages);
                    holder.tvcountry.setText(result.from);
                    // Only the exact strings "Male" and "Female" set an icon. Any other value
                    // clears sexig.
                    if (result.sex.equals("Male")) {
                        holder.sexig.setImageResource(R.drawable.ppc_sex_boy);
                    } else if (result.sex.equals("Female")) {
                        holder.sexig.setImageResource(R.drawable.ppc_sex_girl);
                    } else {
                        holder.sexig.setImageDrawable(null);
                    }
                }
            }
        };
        // Uses the thread-pool executor, so lookups for different rows run in parallel instead of
        // one after another on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, partner);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * RecyclerView中显示用户头像，昵称，语言等
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ViewHolder(LinearLayout v) {
            super(v);
            vLayLineTop = v.findViewById(R.id.v_line_item_home_parner_top);
            vLayOther = v.findViewById(R.id.lay_item_home_parner_other);
            ivFacePhoto = (CircleImageView) v.findViewById(R.id.iv_item_home_parner_face);
            tvNickName = (TextView) v.findViewById(R.id.tv_item_home_parner_nickname);
            tvage = (TextView) v.findViewById(R.id.tv_item_home_parner_info_age);
            sexig = (ImageView) v.findViewById(R.id.tv_item_home_parner_info_sex);
            tvcountry = (TextView) v.findViewById(R.id.tv_item_home_parner_info_country);
            ivOnline = (ImageView) v.findViewById(R.id.iv_item_online);
            tvDistance = (TextView) v.findViewById(R.id.tv_item_home_parner_distance);
            tvMonther = (TextView) v.findViewById(R.id.fhgv_item_home_parner_monther);
            fhgvLearns = (FixedHeightGridView) v.findViewById(R.id.fhgv_item_home_parner_learns);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        View vLayLineTop;
        View vLayOther;
        CircleImageView ivFacePhoto;
        TextView tvNickName;
        TextView tvage;
        ImageView sexig;
        TextView tvcountry;
        ImageView ivOnline;
        TextView tvDistance;
        TextView tvMonther;
        TextView tvUserInfo;
        FixedHeightGridView fhgvLearns;
        public int vhPosition;
        Object tag;

        @Override
        public void onClick(View v) {
            if (null != onRecyclerViewListener) {
                onRecyclerViewListener.onItemClick(vhPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (null != onRecyclerViewListener) {
                onRecyclerViewListener.onItemLongClick(vhPosition);
            }
            // Returning false leaves the long press unconsumed, and the boolean returned by
            // onItemLongClick is not used.
            return false;
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the character code of the first pinyin letter. For example, every
        // pinyin starting with "z" gives 122, so those rows share one header.
        return getItemSortLetter(position).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item_header, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header
        // view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public String getItemSortLetter(int position) {
        // substring(0, 1) throws on an empty pinyin, so every partner needs at least one pinyin
        // character.
        String line = mDataList.get(position).getPinyin().substring(0, 1);
        return line;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        String str = getItemSortLetter(position);
        textView.setText(str);
    }

    /**
     * Returns the index of the first row whose pinyin starts with exactly this char, or -1 if
     * there is none. The comparison is case-sensitive, so 'B' does not match a pinyin that starts
     * with "b".
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getItemCount(); i++) {
            char findChar = mDataList.get(i).getPinyin().charAt(0);
            if (findChar == section) {
                return i;
            }
        }
        return -1;
    }
}
