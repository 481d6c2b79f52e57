/*
 * Stand-in for ConvenientBanner's loop view pager (com.bigkoo.convenientbanner 2.0.x). The library
 * is not served by any registry reachable here; written from what the first commit's page adapter
 * (com.bigkoo.convenientbanner.adapter.CBPageAdapter) and the stand-in ConvenientBanner call,
 * not from the library's source.
 */
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;

/**
 * ViewPager over the looping page adapter: the adapter repeats the data many times over, and the
 * pager starts in the middle of those pages so it can be turned both ways for a long time.
 */
public class CBLoopViewPager extends ViewPager {

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The middle page that shows data item 0 (0 when there is no data).
     */
    public int getFristItem() {
        CBPageAdapter<?> adapter = (CBPageAdapter<?>) getAdapter();
        int realCount = adapter == null ? 0 : adapter.getRealCount();
        if (realCount == 0) {
            return 0;
        }
        return adapter.getCount() / 2 / realCount * realCount;
    }

    /**
     * The page just before the next round of the data starts after getFristItem: it shows the last
     * data item.
     */
    public int getLastItem() {
        CBPageAdapter<?> adapter = (CBPageAdapter<?>) getAdapter();
        int realCount = adapter == null ? 0 : adapter.getRealCount();
        return getFristItem() + realCount - 1;
    }

    /**
     * Index of the data item the current page shows.
     */
    public int getRealItem() {
        CBPageAdapter<?> adapter = (CBPageAdapter<?>) getAdapter();
        return adapter == null ? 0 : adapter.toRealPosition(getCurrentItem());
    }
}
