/*
 * Stand-in for ConvenientBanner's item click listener (com.bigkoo.convenientbanner 2.0.x). The
 * library is not served by any registry reachable here; written from the app's caller
 * (HomeFragment), not from the library's source.
 */
package com.bigkoo.convenientbanner.listener;

/**
 * Told which data item (index into the list given to setPages) was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
