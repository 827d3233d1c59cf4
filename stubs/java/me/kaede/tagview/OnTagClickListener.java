// Stand-in for TagView's OnTagClickListener (me.kaede.tagview): reports the tapped tag.
package me.kaede.tagview;

public interface OnTagClickListener {
    void onTagClick(int position, Tag tag);
}
