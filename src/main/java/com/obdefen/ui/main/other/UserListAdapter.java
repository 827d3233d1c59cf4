/*
 * Shows each Partner of a PartnerList as one list row. The row shows the nickname, the
 * native-language name looked up through DBUtils, the avatar, the online icon, the distance and
 * the first learned language in a small grid. Age, country and sex icon are filled in afterwards
 * by a background task that converts codes through DBUtils. Rows are recycled through ViewHolder,
 * whose tag records the Partner the row currently shows. A background result is applied only if
 * that tag still has the same id, so a recycled row never shows another partner's details.
 */
package com.obdefen.ui.main.other;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.data.Lang;
import com.obdefen.data.Partner;
import com.obdefen.data.PartnerList;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.main.LangsAdapter;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.FixedHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
    public enum UserType {
        PARTNER, TUTOR
    }

    private Activity mActivity;
    private LayoutInflater mInflater;

    /**
     * Used both on the UI thread (language names in getView) and inside the background tasks (sex
     * and country lookups).
     */
    private DBUtils mDbUtils;

    private UserType mUserType;

    private PartnerList mList;

    public UserListAdapter(Activity activity, UserType userType) {
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();

        mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());

        mUserType = userType;
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(PartnerList data) {
        // Stores the reference as given; null is allowed, because getCount reports 0 rows when the
        // list or its partners are null.
        mList = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A view is inflated only when no recycled one is passed in; its child lookups are cached
        // in a ViewHolder stored with setTag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_parners, parent, false);
            holder = new ViewHolder();

            holder.vLayLineTop = convertView.findViewById(R.id.v_line_item_home_parner_top);
            holder.vLayOther = convertView.findViewById(R.id.lay_item_home_parner_other);
            holder.ivFacePhoto = (CircleImageView) convertView.findViewById(R.id.iv_item_home_parner_face);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_item_home_parner_nickname);
            holder.tvage = (TextView) convertView.findViewById(R.id.tv_item_home_parner_info_age);
            holder.sexig = (ImageView) convertView.findViewById(R.id.tv_item_home_parner_info_sex);
            holder.tvcountry = (TextView) convertView.findViewById(R.id.tv_item_home_parner_info_country);

            holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_item_home_parner_distance);
            holder.tvMonther = (TextView) convertView.findViewById(R.id.fhgv_item_home_parner_monther);
            holder.ivOnline = (ImageView) convertView.findViewById(R.id.iv_item_online);
            holder.fhgvLearns = (FixedHeightGridView) convertView.findViewById(R.id.fhgv_item_home_parner_learns);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Partner data = getItem(position);
        // The tag is set before the background task starts, so a later rebind of this row replaces
        // it and the older task's result is then ignored.
        holder.tag = data;
        // Only the first row hides its top divider line.
        if (position == 0) {
            holder.vLayLineTop.setVisibility(View.GONE);
        } else {
            holder.vLayLineTop.setVisibility(View.VISIBLE);
        }

        {
            holder.vLayOther.setVisibility(View.VISIBLE);

            holder.tvNickName.setText(data.nickname);
            // monther is compared with the literal text "null"; in that case the first spoken
            // language is shown instead, so speaks must then hold at least one entry.
            if ("null".equals(data.monther)){
                holder.tvMonther.setText(mDbUtils.getValue(data.speaks.get(0).lan));
            }
            else {
                holder.tvMonther.setText(mDbUtils.getValue(data.monther));
            }

            // The placeholder is set first so a recycled row does not keep the previous partner's
            // avatar while faceFile loads.
            holder.ivFacePhoto.setImageResource(R.drawable.ppc_user_ig);

            if (data.online) {
                holder.ivOnline.setVisibility(View.VISIBLE);
            } else {
                holder.ivOnline.setVisibility(View.GONE);
            }

            // A null or empty distance hides the distance view.
            if (!TextUtils.isEmpty(data.distance)) {
                holder.tvDistance.setVisibility(View.VISIBLE);
                holder.tvDistance.setText(data.distance);
            } else {
                holder.tvDistance.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(data.faceFile, holder.ivFacePhoto);
            // A fresh LangsAdapter is made on every bind and given only the first learned
            // language, so learns must not be empty.
            LangsAdapter learnAdapter = new LangsAdapter(mActivity);
            holder.fhgvLearns.setAdapter(learnAdapter);

            List<Lang> learndata = new ArrayList<Lang>();
            learndata.add(data.learns.get(0));
            learnAdapter.setData(learndata);

            final ViewHolder itemHolder = holder;
            // Works on a clone, so the Partner in the list keeps its raw codes while the clone
            // carries the display text.
            new AsyncTask<Partner, Integer, Partner>() {

                @Override
                protected Partner doInBackground(Partner... params) {
                    Partner partnerOld = params[0];
                    Partner partnerNew = partnerOld.clone();
                    String secret = mActivity.getString(R.string.ppc_comm_secret);

                    // An empty sex code becomes the "secret" text; otherwise it is looked up, and
                    // an empty lookup result also becomes "secret". Ages are not looked up, only
                    // replaced with "secret" when empty.
                    partnerNew.sex = TextUtils.isEmpty(partnerOld.sex) ? secret : mDbUtils.getValue(partnerOld.sex);
                    partnerNew.sex = TextUtils.isEmpty(partnerNew.sex) ? secret : partnerNew.sex;
                    partnerNew.ages = TextUtils.isEmpty(partnerOld.ages) ? secret : partnerOld.ages;
                    // from is split on "-" and only the first part is looked up as a country. For
                    // example, "X-Y" looks up "X", while "-Y" gives an empty first part, so "" and
                    // then "secret". An empty lookup result also becomes "secret". from must not
                    // be null.
                    String[] froms = partnerOld.from.split("-");
                    partnerNew.from = TextUtils.isEmpty(froms[0]) ? "" : mDbUtils.getCountry(froms[0]);
                    partnerNew.from = (TextUtils.isEmpty(partnerNew.from)) ? secret : partnerNew.from;

                    return partnerNew;
                }

                @Override
                protected void onPostExecute(Partner result) {
                    // Skip if the row has been recycled for another partner meanwhile
                    if (result.id.equals(((Partner) itemHolder.tag).id)) {
                        String msg = mActivity.getString(R.string.ppc_partner_info, result.sex, result.ages,
                                result.from);
                        itemHolder.tvage.setText(result.ages);
                        itemHolder.tvcountry.setText(result.from);
                        // Any value other than "Male" or "Female", including the "secret" text,
                        // clears the icon.
                        if (result.sex.equals("Male")) {
                            itemHolder.sexig.setImageResource(R.drawable.ppc_sex_boy);
                        } else if (result.sex.equals("Female")) {
                            itemHolder.sexig.setImageResource(R.drawable.ppc_sex_girl);
                        } else {
                            itemHolder.sexig.setImageDrawable(null);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
        return convertView;
    }

    @Override
    public Partner getItem(int position) {
        return mList.partners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id string is parsed as a decimal long, so a non-numeric id throws
        // NumberFormatException.
        return Long.valueOf(getItem(position).id);
    }

    @Override
    public int getCount() {
        // Returning 0 before setData keeps the list from calling getItem or getView on a null
        // list.
        return (mList == null || mList.partners == null) ? 0 : mList.partners.size();
    }

    class ViewHolder {
        View vLayLineTop;
        View vLayOther;
        CircleImageView ivFacePhoto;
        ImageView ivOnline;
        TextView tvNickName;
        TextView tvage;
        TextView tvcountry;
        ImageView sexig;
        TextView tvDistance;
        TextView tvMonther;

        FixedHeightGridView fhgvLearns;

        /**
         * The Partner currently bound to this row, compared by id when a background task finishes.
         */
        Object tag;
    }
}
