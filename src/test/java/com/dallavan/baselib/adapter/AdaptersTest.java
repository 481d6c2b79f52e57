package com.dallavan.baselib.adapter;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.R;
import com.dallavan.baselib.adapter.wrapper.LoadMoreAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list adapters every list screen builds on: rows bound through convert, row clicks, paging at the end. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /** Lays the list out and runs what its rows posted, until nothing changes any more. */
    private void settle() {
        for (int i = 0; i < 10; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String rowText(int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(android.R.id.text1))
                .getText().toString();
    }

    private static BaseRecyclerAdapter<String> rows(Activity activity, List<String> items) {
        return new BaseRecyclerAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                holder.setText(android.R.id.text1, position + ":" + item);
            }
        };
    }

    @Test
    public void baseRecyclerAdapter() {
        List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        BaseRecyclerAdapter<String> adapter = rows(activity, items);
        List<String> clicks = new ArrayList<>();
        adapter.setOnItemClickListener(new BaseMultiTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                clicks.add("click " + position + " " + items.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                clicks.add("long " + position);
                return true;
            }
        });
        list.setAdapter(adapter);
        settle();

        assertEquals(3, list.getChildCount());
        assertEquals("0:a", rowText(0));
        assertEquals("2:c", rowText(2));
        list.getLayoutManager().findViewByPosition(1).performClick();
        assertTrue(list.getLayoutManager().findViewByPosition(2).performLongClick());

        items.add(0, "z");
        adapter.notifyItemInserted(0);
        settle();
        assertEquals(4, list.getChildCount());
        assertEquals("0:z", rowText(0));
        list.getLayoutManager().findViewByPosition(0).performClick();
        list.getLayoutManager().findViewByPosition(1).performClick();   // the row made for "a" now stands second
        assertEquals(Arrays.asList("click 1 b", "long 2", "click 0 z", "click 1 a"), clicks);
    }

    @Test
    public void loadMoreAdapter() {
        List<String> items = new ArrayList<>();
        BaseRecyclerAdapter<String> inner = rows(activity, items);
        LoadMoreAdapter<String> adapter = new LoadMoreAdapter<>(inner);
        int[] pagesAsked = new int[1];
        adapter.setLoadMoreListener(() -> {
            pagesAsked[0]++;
            if (items.size() < 9) {   // three pages of three, then the server has no more
                int from = items.size();
                items.addAll(Arrays.asList("p" + from, "p" + (from + 1), "p" + (from + 2)));
                inner.notifyDataSetChanged();
            } else {
                adapter.loadMoreEnd();
            }
        });
        list.setAdapter(adapter);
        settle();
        assertEquals("an empty list asks for no page", 0, pagesAsked[0]);

        items.addAll(Arrays.asList("a", "b", "c"));
        inner.notifyDataSetChanged();
        settle();

        assertEquals(9, items.size());
        assertEquals(3, pagesAsked[0]);   // pages 2 and 3 added rows, the next answer ended it
        assertEquals(10, adapter.getItemCount());
        TextView footer = list.getLayoutManager().findViewByPosition(9).findViewById(R.id.base_load_more_tv);
        assertEquals(activity.getString(R.string.base_load_more_end), footer.getText().toString());
        assertFalse(list.getLayoutManager().findViewByPosition(9).findViewById(R.id.base_load_more_pb).isShown());
        adapter.notifyDataSetChanged();
        settle();
        assertEquals(3, pagesAsked[0]);

        adapter.resetLoadMore();   // pull to refresh starts over
        adapter.notifyDataSetChanged();
        settle();
        assertEquals(4, pagesAsked[0]);
    }
}
