/*
 * Fills each item_partner row of a SuperBaseAdapter list with a Partner's nickname, age and
 * distance, and loads the face image into a circular view.
 */
package com.obdefen.ui.main;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.prirovio.partner.R;
import com.obdefen.data.Partner;
import com.obdefen.util.ImageLoader;
import com.obdefen.view.CircleImageView;
import com.superrecycleview.superlibrary.adapter.BaseViewHolder;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;

import java.util.List;

/**
 * 首页伙伴列表：头像、昵称、年龄和距离
 */
public class PartnersAdapter extends SuperBaseAdapter<Partner> {

    /**
     * Used as the Glide context for face images, apart from the context given to the base adapter.
     */
    private Activity mActivity;

    public PartnersAdapter(Context context, List<Partner> data, Activity activity) {
        super(context, data);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, Partner item, int position) {
        holder.setText(R.id.tv_item_partner_nickname, item.nickname);
        // An empty or null age or distance is written as "" so a recycled row is cleared.
        holder.setText(R.id.tv_item_partner_age, TextUtils.isEmpty(item.ages) ? "" : item.ages);
        holder.setText(R.id.tv_item_partner_distance, TextUtils.isEmpty(item.distance) ? "" : item.distance);
        ImageLoader.getSingleton().displayCricleImage(mActivity, item.faceFile,
                (CircleImageView) holder.getView(R.id.civ_item_partner_face));
    }

    @Override
    protected int getItemViewLayoutId(int position, Partner item) {
        // Every position uses the same layout, so the list has one view type.
        return R.layout.item_partner;
    }
}
