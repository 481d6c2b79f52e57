/*
 * Applies the app's white progress background and main-color spinner to a SwipeRefreshLayout and
 * attaches the refresh listener in one call.
 */
package com.dallavan.common.log;

import android.support.v4.widget.SwipeRefreshLayout;

import com.dallavan.common.R;

public class SwipeRefreshUtils {

    public static void setupSwipeRefresh(SwipeRefreshLayout refreshLayout, SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        refreshLayout.setColorSchemeResources(R.color.main);
        refreshLayout.setOnRefreshListener(onRefreshListener);
    }

}
