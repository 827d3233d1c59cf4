/*
 * Callback for adapter row clicks and long clicks, each reporting a row position.
 */
package com.obdefen.ui.user.adapter;

public interface OnRecyclerViewListener {
    void onItemClick(int position);
    boolean onItemLongClick(int position);
}
