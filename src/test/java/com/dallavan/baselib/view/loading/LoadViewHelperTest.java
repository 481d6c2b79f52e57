package com.dallavan.baselib.view.loading;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Loading, empty and error views take the place of the list they cover, and the list comes back. */
@RunWith(RobolectricTestRunner.class)
public class LoadViewHelperTest {

    @Test
    public void statesTakeTheTargetsPlaceAndGiveItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.addView(new TextView(activity));   // something above the target
        SwipeRefreshLayout target = new SwipeRefreshLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1f);
        page.addView(target, params);
        page.addView(new TextView(activity));   // and below it
        activity.setContentView(page);
        LoadViewHelper helper = new LoadViewHelper(target);
        helper.setRefreshLayout(target);

        helper.showLoading("正在加载消息");
        View loading = page.getChildAt(1);
        assertEquals(3, page.getChildCount());
        assertSame(params, loading.getLayoutParams());
        assertEquals("正在加载消息", ((TextView) loading.findViewById(R.id.base_load_message_tv)).getText().toString());
        target.setRefreshing(true);
        helper.hideLoading();   // a load that showed no result: the target is back, its spinner stopped
        assertSame(target, page.getChildAt(1));
        assertFalse(target.isRefreshing());

        int[] refreshes = new int[1];
        helper.showEmpty(() -> refreshes[0]++, "暂无消息");
        SwipeRefreshLayout empty = (SwipeRefreshLayout) page.getChildAt(1);
        assertEquals("暂无消息", ((TextView) empty.findViewById(R.id.base_empty_title_tv)).getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.base_empty_tip_tv).getVisibility());
        assertTrue(empty.isEnabled());
        helper.showEmptyWithTip("暂无新消息", R.drawable.base_bg_load_empty);   // no listener: no pull to refresh
        assertSame(empty, page.getChildAt(1));
        assertFalse(empty.isEnabled());

        int[] retries = new int[1];
        helper.showError(v -> retries[0]++);
        View error = page.getChildAt(1);
        assertEquals(3, page.getChildCount());
        error.performClick();
        assertEquals(1, retries[0]);
        helper.hideLoading();   // the error stays after the load ends
        assertSame(error, page.getChildAt(1));

        helper.showContent();
        assertSame(target, page.getChildAt(1));
        assertSame(params, target.getLayoutParams());
        assertEquals(3, page.getChildCount());
    }
}
