/*
 * Stand-in for ConvenientBanner's page holder (com.bigkoo.convenientbanner 2.0.x). The library is
 * not served by any registry reachable here; written from the app's callers (BannerHolder) and the
 * first commit's page adapter (com.bigkoo.convenientbanner.adapter.CBPageAdapter), not from the
 * library's source.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one banner page and binds one data item to it.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
