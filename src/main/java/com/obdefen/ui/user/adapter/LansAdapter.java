/*
 * Shows each Language's name in an item_edit_lan row through SuperBaseAdapter. Every position uses
 * that one layout, and convert only sets the name text on it.
 */
package com.obdefen.ui.user.adapter;

import android.content.Context;

import com.prirovio.partner.R;
import com.obdefen.db.data.Language;
import com.superrecycleview.superlibrary.adapter.BaseViewHolder;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;

import java.util.List;

public class LansAdapter extends SuperBaseAdapter<Language> {

    private Context context;
    private List<Language> data;


    public LansAdapter(Context context, List<Language> data) {
        super(context, data);
        this.context = context;
        this.data = data;
    }


    @Override
    protected void convert(BaseViewHolder holder, Language item, int position) {

            holder.setText(R.id.item_edit_lan,item.name);

    }

    @Override
    protected int getItemViewLayoutId(int position, Language item) {
        return R.layout.item_edit_lan;
    }
}
