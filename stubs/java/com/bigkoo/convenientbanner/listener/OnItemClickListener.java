// Stand-in for ConvenientBanner's OnItemClickListener (com.bigkoo.convenientbanner): reports the tapped page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
