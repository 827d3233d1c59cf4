/*
 * Binds Lang records to rows showing the language's display text and a level icon. setData
 * replaces the list and refreshes the view; a native language always shows the top icon, while
 * other levels are parsed from their string.
 */
package com.obdefen.ui.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.data.Lang;
import com.obdefen.db.DBUtils;

import java.util.List;

/**
 * 语言列表：语言名称和级别图标 (母语为最高级)
 */
public class LangsAdapter extends BaseAdapter {

    /**
     * 级别 "1" 到 "5" 的图标
     */
    public static final int[] LEVELS = {R.drawable.iv_1, R.drawable.iv_2, R.drawable.iv_3, R.drawable.iv_4, R.drawable.iv_6};

    private LayoutInflater mInflater;
    private DBUtils mDbUtils;
    /**
     * Null until setData is called; getCount treats that as an empty list.
     */
    private List<Lang> mList;

    public LangsAdapter(Activity activity) {
        mInflater = activity.getLayoutInflater();
        mDbUtils = DBUtils.getInstance(activity.getApplicationContext());
    }

    public void setData(List<Lang> data) {
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Lang getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tutor_grade, parent, false);
        }
        Lang lang = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_tutor_grade_lau)).setText(mDbUtils.getValue(lang.lan));
        ImageView ivLevel = (ImageView) convertView.findViewById(R.id.item_tutor_grade_img);
        // A native language takes LEVELS.length, which is 5, and so gets the last icon; otherwise
        // "3" gives 3.
        int level = lang.isMotherTongue ? LEVELS.length : parseLevel(lang.level);
        // Out-of-range or unparsable levels, such as "0", "7" or "abc", clear the icon so a
        // recycled row does not keep the previous one.
        if (level > 0 && level <= LEVELS.length) {
            ivLevel.setImageResource(LEVELS[level - 1]);
        } else {
            ivLevel.setImageDrawable(null);
        }
        return convertView;
    }

    private static int parseLevel(String level) {
        try {
            return Integer.parseInt(level);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
