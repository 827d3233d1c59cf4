/*
 * Builds on ArrayAdapter's one-line row: the superclass inflates or recycles the TextView, and
 * getView only overwrites its text and left drawable from the CropOption at that position.
 */
package com.obdefen.Userimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the crop apps offered for a picture: each row shows the app's icon and name.
 */
public class CropOptionAdapter extends ArrayAdapter<CropOption> {

    public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
        super(context, android.R.layout.simple_list_item_1, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because android.R.layout.simple_list_item_1 has a TextView as its root.
        TextView view = (TextView) super.getView(position, convertView, parent);
        CropOption option = getItem(position);
        view.setText(option.title);
        // The icon goes on the left at its intrinsic size, and the other three sides are cleared.
        view.setCompoundDrawablesWithIntrinsicBounds(option.icon, null, null, null);
        return view;
    }
}
