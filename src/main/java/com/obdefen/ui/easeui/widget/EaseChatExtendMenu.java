/*
 * A four-column grid of extra chat actions. Callers add entries with registerMenuItem; init then
 * installs an adapter that draws each entry as a label with its icon above, plus a click handler.
 * The handler passes the entry's own itemId, not its grid position, to the listener registered
 * with it. Entries appear in registration order.
 */
package com.obdefen.ui.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdefen.view.FixedHeightGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框下的扩展菜单 (图片, 拍照, 位置...): 每项一个图标和名称, 点击交给注册时的监听
 */
public class EaseChatExtendMenu extends FixedHeightGridView {

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    /**
     * name and image are string and drawable resource ids; id is the caller's itemId.
     */
    private static class MenuItem {
        int name, image, id;
        EaseChatExtendMenuItemClickListener listener;
    }

    private final List<MenuItem> items = new ArrayList<>();

    public EaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
    }

    public void registerMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        MenuItem item = new MenuItem();
        item.name = nameRes;
        item.image = drawableRes;
        item.id = itemId;
        item.listener = listener;
        items.add(item);
    }

    /**
     * Call this after every registerMenuItem, since only init attaches the adapter and click
     * handler; before it the grid shows nothing.
     */
    public void init() {
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public MenuItem getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as TextViews, so every field is set again for the new
                // position. Padding is in pixels.
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, 16, 0, 16);
                view.setText(getItem(position).name);
                view.setCompoundDrawablesWithIntrinsicBounds(0, getItem(position).image, 0, 0);
                return view;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = items.get(position);
                // An entry registered with a null listener ignores clicks.
                if (item.listener != null) item.listener.onClick(item.id, view);
            }
        });
    }
}
