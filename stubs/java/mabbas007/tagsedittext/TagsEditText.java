// Stand-in for TagsEditText (mabbas007.tagsedittext): a text field whose words are tags, and the listener hears when the tags change.
package mabbas007.tagsedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Tags stay plain words of the text here, whereas TagsEditText draws each finished tag as a styled
 * chip.
 */
public class TagsEditText extends AutoCompleteTextView {
    private List<String> tags = new ArrayList<>();
    private TagsEditListener listener;

    public interface TagsEditListener {
        void onTagsChanged(Collection<String> tags);

        void onEditingFinished();
    }

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<String> now = split(s.toString());
                if (!now.equals(tags)) {
                    tags = now;
                    if (listener != null) {
                        listener.onTagsChanged(tags);
                    }
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (listener != null) {
                    listener.onEditingFinished();
                }
                return false;
            }
        });
    }

    private static List<String> split(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.trim().split(" +")));
        words.remove("");
        return words;
    }

    public void setTagsListener(TagsEditListener listener) {
        this.listener = listener;
    }

    /** Tags are the words of the field, so a tag never holds a space here. */
    public void setTagsWithSpacesEnabled(boolean enabled) {
    }
}
