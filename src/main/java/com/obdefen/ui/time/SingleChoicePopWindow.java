/*
 * Wraps a focusable, full-width PopupWindow holding a title, a single-choice list of the given
 * strings and an OK button. The caller sets the title and OK listener, calls show(true) to place
 * it at the bottom of the parent view's window, and reads the checked index with getSelectItem.
 * The OK listener runs before the popup is dismissed, so the choice can still be read inside it.
 */
package com.obdefen.ui.time;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirovio.partner.R;

import java.util.List;

/**
 * 单选弹窗: a popup at the bottom of the given view with a title, the choices (one of them
 * checked) and an OK button, which calls the OK listener and closes the popup.
 */
public class SingleChoicePopWindow {
	private PopupWindow mPopupWindow;
	private View mParent;
	private TextView mTitle;
	private ListView mListView;
	private View.OnClickListener mOkListener;

	public SingleChoicePopWindow(Context context, View parent, List<String> list) {
		mParent = parent;
		// Inflated without a parent because the PopupWindow becomes its container.
		View view = LayoutInflater.from(context).inflate(R.layout.pop_single_choice, null);
		mTitle = (TextView) view.findViewById(R.id.tv_single_choice_title);
		mListView = (ListView) view.findViewById(R.id.lv_single_choice);
		mListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, list));
		// The first choice starts checked, so the first choice is already checked before the user
		// taps one.
		mListView.setItemChecked(0, true);
		view.findViewById(R.id.btn_single_choice_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOkListener != null) {
					mOkListener.onClick(v);
				}
				mPopupWindow.dismiss();
			}
		});
		// The final true makes the popup focusable, so it takes focus and key events while shown.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setOnOKButtonListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	public int getSelectItem() {
		return mListView.getCheckedItemPosition();
	}

	public void show(boolean show) {
		if (show) {
			mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
		} else {
			mPopupWindow.dismiss();
		}
	}
}
