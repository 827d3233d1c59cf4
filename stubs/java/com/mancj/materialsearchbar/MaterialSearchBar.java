// Stand-in for MaterialSearchBar (com.mancj.materialsearchbar): a search field that offers its last suggestions when tapped.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.List;

/**
 * Unlike the library's bar, which is a layout holding its own text field and suggestion list, this
 * stub is itself the text field.
 */
public class MaterialSearchBar extends AutoCompleteTextView {

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public void setLastSuggestions(List<String> suggestions) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, suggestions));
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /** A tap on the bar offers the last suggestions. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            showDropDown();
        }
        return handled;
    }
}
