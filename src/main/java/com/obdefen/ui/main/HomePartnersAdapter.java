/*
 * Binds partner rows for the home list: name, photo, distance, sex icon, tutor badge, mother
 * tongue and first learned language. The caller supplies a PartnerList through setData and calls
 * notifyDataSetChanged. getView fills most fields at once, but a background task on the shared
 * AsyncTask pool looks up age and country. That task writes its result only if the row's tag still
 * holds the same partner id, so a recycled row never shows another partner's data.
 */
package com.obdefen.ui.main;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.data.Lang;
import com.obdefen.data.Partner;
import com.obdefen.data.PartnerList;
import com.obdefen.db.DBUtils;
import com.obdefen.util.ImageLoader;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.FixedHeightGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页伙伴列表
 */
public class HomePartnersAdapter extends BaseAdapter {

    /**
     * Null until setData is called. getCount treats null as zero rows, so getItem is not reached
     * before then.
     */
    private PartnerList mList;
    private Activity mActivity;
    private LayoutInflater mInflater;

    /**
     * Used both on the UI thread, for language names, and inside the background task, for country
     * names.
     */
    private DBUtils mDbUtils;

    public HomePartnersAdapter(Activity context) {
        mActivity = context;
        mInflater = mActivity.getLayoutInflater();
        mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
    }

    public void setData(PartnerList data) {
        mList = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_parners, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.vLayLineTop = convertView.findViewById(R.id.v_line_item_home_parner_top);
            viewHolder.vLayOther = convertView.findViewById(R.id.lay_item_home_parner_other);
            viewHolder.ivFacePhoto = (CircleImageView) convertView.findViewById(R.id.iv_item_home_parner_face);
            viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_item_home_parner_nickname);
            viewHolder.tvage = (TextView) convertView.findViewById(R.id.tv_item_home_parner_info_age);
            viewHolder.sexig = (ImageView) convertView.findViewById(R.id.tv_item_home_parner_info_sex);
            viewHolder.tvcountry = (TextView) convertView.findViewById(R.id.tv_item_home_parner_info_country);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_item_home_parner_distance);
            viewHolder.tvMonther = (TextView) convertView.findViewById(R.id.fhgv_item_home_parner_monther);
            viewHolder.isShow = (ImageView) convertView.findViewById(R.id.iv_item_home_parner_istutor);
            viewHolder.fhgvLearns = (FixedHeightGridView) convertView.findViewById(R.id.fhgv_item_home_parner_learns);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Partner partner = getItem(position);

        // Records which partner this row now shows, so the background task can tell whether the
        // row was reused before it finished.
        viewHolder.tag = partner;

        // The top divider is hidden only for the first row.
        if (position == 0) {
            viewHolder.vLayLineTop.setVisibility(View.GONE);
        } else {
            viewHolder.vLayLineTop.setVisibility(View.VISIBLE);
        }
        viewHolder.vLayOther.setVisibility(View.VISIBLE);
        viewHolder.tvNickName.setText(partner.nickname);
        // Shows the placeholder first, so a recycled row does not keep the previous partner's face
        // while the new one loads.
        viewHolder.ivFacePhoto.setImageResource(R.drawable.ppc_user_ig);
        // Saturation 1 leaves colours as they are, and 0 makes the photo greyscale. Both branches
        // set a filter, because a recycled row carries over the last one.
        if (partner.online) {

            // 创建一个颜色矩阵
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1);//从灰色转变到彩色

            // 用上面的颜色矩阵创建颜色过滤镜
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                    matrix);

            // 设置头像的颜色过滤镜
            viewHolder.ivFacePhoto.setColorFilter(filter);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);//去掉彩色

            // 用上面的颜色矩阵创建颜色过滤镜
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                    matrix);

            // 设置头像的颜色过滤镜，使其显示为黑白
            viewHolder.ivFacePhoto.setColorFilter(filter);
        }

        if (!TextUtils.isEmpty(partner.distance)) {
            viewHolder.tvDistance.setVisibility(View.VISIBLE);
            viewHolder.tvDistance.setText(partner.distance);
        } else {
            viewHolder.tvDistance.setVisibility(View.GONE);
        }

        // Only these two codes set an icon. Any other value clears it, and sex must not be null.
        if (partner.sex.equals("29668")) {
            viewHolder.sexig.setImageResource(R.drawable.ppc_sex_boy);
        } else if (partner.sex.equals("29612")) {
            viewHolder.sexig.setImageResource(R.drawable.ppc_sex_girl);
        } else {
            viewHolder.sexig.setImageDrawable(null);
        }

        // The badge shows only when tutorStatus is 3 and isTutorShow is 0. Any isTutorShow other
        // than 0 or 1 leaves visibility as the recycled row had it.
        if (partner.tutorStatus == 3) {

            if (partner.isTutorShow == 0) {
                viewHolder.isShow.setVisibility(View.VISIBLE);
            } else if (partner.isTutorShow == 1) {
                viewHolder.isShow.setVisibility(View.GONE);
            }

        } else {
            viewHolder.isShow.setVisibility(View.GONE);
        }


        ImageLoader.getSingleton().displayImage(partner.faceFile, mActivity, viewHolder.ivFacePhoto);
        // A new language adapter is built on every bind, so the grid never shares data with
        // another row.
        LangsAdapter learnAdapter = new LangsAdapter(mActivity);
        viewHolder.fhgvLearns.setAdapter(learnAdapter);
        // The literal string null falls back to the first spoken language, which then needs a
        // non-empty speaks list.
        if ("null".equals(partner.monther)) {
            viewHolder.tvMonther.setText(mDbUtils.getValue(partner.speaks.get(0).lan));
        } else {
            viewHolder.tvMonther.setText(mDbUtils.getValue(partner.monther));
        }

        List<Lang> learndata = new ArrayList<>();
        // Only the first learned language is shown. A non-null but empty learns list would throw
        // here.
        if (partner.learns != null){
            learndata.add(partner.learns.get(0));
        }

        learnAdapter.setData(learndata);



        // The partner is passed as the task parameter, and the task works on a clone, so the bound
        // Partner object is not changed.
        new AsyncTask<Partner, Integer, Partner>() {

            @Override
            protected Partner doInBackground(Partner... params) {
                Partner partnerOld = params[0];
                Partner partnerNew = partnerOld.clone();

                partnerNew.ages = TextUtils.isEmpty(partnerOld.ages) ? "" : partnerOld.ages;
                // Only the text before the first hyphen is looked up. For example, a-b looks up a,
                // and an empty first part gives an empty country without a lookup.
                String[] froms = partnerOld.from.split("-");
                partnerNew.from = TextUtils.isEmpty(froms[0]) ? "" : mDbUtils.getCountry(froms[0]);
                // Turns a null or empty lookup result into an empty string.
                partnerNew.from=TextUtils.isEmpty(partnerNew.from)?"":partnerNew.from;
                return partnerNew;
            }

            @Override
            protected void onPostExecute(Partner result) {
                // If the row was rebound to another partner while the task ran, the ids differ and
                // the result is dropped.
                if (result.id.equals(((Partner) viewHolder.tag).id)) {
                    viewHolder.tvage.setText(result.ages);
                    viewHolder.tvcountry.setText(result.from);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, partner);


        return convertView;
    }

    @Override
    public Partner getItem(int position) {
        return mList.partners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Partner ids must be numeric strings, or Long.valueOf throws.
        return Long.valueOf(getItem(position).id);
    }

    @Override
    public int getCount() {
        return (mList == null || mList.partners == null) ? 0 : mList.partners.size();
    }

    class ViewHolder {
        View vLayLineTop;
        View vLayOther;
        CircleImageView ivFacePhoto;
        TextView tvNickName;
        TextView tvage;
        ImageView sexig;
        TextView tvcountry;
        TextView tvDistance;
        TextView tvMonther;
        FixedHeightGridView fhgvLearns;
        ImageView ivOnline;
        Object tag;
        ImageView isShow;
    }
}
