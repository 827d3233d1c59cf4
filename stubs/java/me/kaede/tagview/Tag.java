// Stand-in for TagView's Tag (me.kaede.tagview): a text with its colours.
package me.kaede.tagview;

import android.graphics.Color;

public class Tag {
    public String text;
    public int layoutColor = Color.GRAY;
    public int layoutColorPress = Color.DKGRAY;

    public Tag(String text) {
        this.text = text;
    }
}
