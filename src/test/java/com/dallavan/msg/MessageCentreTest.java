/*
 * Tests the message centre: the Messages tab of the main screen with its business and system
 * lists, the detail screen that loads messages page by page, and the empty tip shown when logged
 * out. Each test restarts the test API, and tearDown closes the screens and tears down Glide so
 * image loads do not carry over. The helpers find the tab and its child fragments, and lay out
 * RecyclerViews at a fixed 480 by 1600 so rows exist without a real window. They also read texts
 * and dot colours from those rows. Waits poll through TestApi.await because data arrives from the
 * server asynchronously.
 */
package com.dallavan.msg;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.dallavan.baselib.event.Event;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.msg.activity.MsgDetailActivity;
import com.dallavan.msg.fragment.BusinessMsgFragment;
import com.dallavan.msg.fragment.MsgFragment;
import com.dallavan.msg.fragment.SystemMsgFragment;
import com.dallavan.msg.model.MsgVo;
import com.dallavan.testing.TestApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.closeScreens;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre: the Messages tab's two lists with unread dots, the paged detail, the logged-out tip. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Before
    public void setUp() throws Exception {
        TestApi.restart();
    }

    @After
    public void tearDown() {
        closeScreens();
        Glide.tearDown();
    }

    @Test
    public void messagesTabListsBusinessAndSystemKindsWithUnreadDots() throws Exception {
        TestApi.login("13800138000", "123456");
        MsgFragment msg = openMessagesTab();
        // The two labels switch between the business and system pages.
        assertEquals("业务消息", text(msg.getView(), R.id.left_tv));
        assertEquals("系统消息", text(msg.getView(), R.id.right_tv));

        // newest kind first; the row shows the kind, its newest message and a red dot for unread ones
        List<View> business = awaitRows(child(msg, BusinessMsgFragment.class), 2);
        assertEquals("云诊室", text(business.get(0), R.id.title_tv));
        assertEquals("预约挂号", text(business.get(1), R.id.title_tv));
        assertEquals("云诊室即将轮到您就诊，请进入候诊队列。", text(business.get(0), R.id.content_tv));
        assertTrue(text(business.get(0), R.id.time_tv).length() > 0);
        // Both business kinds start with unread messages, so both dots are red.
        assertEquals(color(R.color.red), dot(business.get(0)));
        assertEquals(color(R.color.red), dot(business.get(1)));

        // The right-hand label switches the pager to the system page.
        msg.getView().findViewById(R.id.right_tv).performClick();
        List<View> system = awaitRows(child(msg, SystemMsgFragment.class), 1);
        assertEquals("系统通知", text(system.get(0), R.id.title_tv));
        assertEquals(color(R.color.red), dot(system.get(0)));
    }

    @Test
    public void detailPagesToTheEndAndClearsTheKindsUnreadDot() throws Exception {
        TestApi.login("13800138000", "123456");
        BusinessMsgFragment list = child(openMessagesTab(), BusinessMsgFragment.class);
        awaitRows(list, 2).get(1).performClick();   // 预约挂号: 12 messages

        Intent intent = awaitStartedActivity();
        assertEquals(2, intent.getIntExtra("source", 0));
        MsgDetailActivity detail = launch(intent, MsgDetailActivity.class);
        // The detail's title names the list kind, not the message kind.
        assertEquals("业务消息", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());

        // the first page (10) then, scrolled to the footer, the last 2; the footer then says it's the end
        TestApi.await(() -> detail.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) detail.findViewById(R.id.recyclerview)).getAdapter().getItemCount() >= 11);
        RecyclerView rv = detail.findViewById(R.id.recyclerview);
        // Position 10 is the footer after the first 10 items, and bringing it into view triggers
        // the next page.
        rv.scrollToPosition(10);
        awaitToast("已加载全部");
        // The 12 messages plus the footer row make 13 items.
        assertEquals(13, rv.getAdapter().getItemCount());
        rv.scrollToPosition(12);
        layout(rv);
        // Position 12 is the footer, coming after messages 0 to 11.
        View footer = rv.getLayoutManager().findViewByPosition(12);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.dallavan.baselib.R.string.base_load_more_end),
                text(footer, com.dallavan.baselib.R.id.base_load_more_tv));
        // one ask a page, none after the end: the footer, rebound with the end text, asks for no third page
        int toasts = ShadowToast.shownToastCount();
        // The counter lives in an array so the lambda can increment it; await returns on the
        // eleventh poll.
        int[] rounds = {0};
        TestApi.await(() -> ++rounds[0] > 10);   // time enough for a further page's answer to arrive
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(13, rv.getAdapter().getItemCount());

        // the first page marked the kind read: its dot in the list turns grey, the other kind's stays red
        TestApi.await(() -> dot(rows(list).get(1)) == color(R.color.text_hint));
        assertEquals(color(R.color.red), dot(rows(list).get(0)));
    }

    @Test
    public void shortDetailEndsAtOnceAndItsItemsOpenTheirScreens() throws Exception {
        TestApi.login("13800138000", "123456");
        MsgVo cloud = new MsgVo();
        cloud.kinds = "cloud";
        // Routes straight to the detail screen with a kind that has only a few messages, passing
        // source 2.
        ARouter.getInstance().build("/msg/MsgDetailActivity").withParcelable("msgVo", cloud).withInt("source", 2).navigation();
        MsgDetailActivity detail = launch(awaitStartedActivity(), MsgDetailActivity.class);

        // fewer than a page: all loaded on the first page (the list is back in the screen once loaded)
        awaitToast("已加载全部");
        RecyclerView rv = detail.findViewById(R.id.recyclerview);
        assertEquals(3, rv.getAdapter().getItemCount());

        // newest first: jumpType 1 opens the cloud queue, jumpType 2 the cloud payment
        layout(rv);
        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.content_layout).performClick();
        awaitRoute("/queue/CloudQueueActivity");
        rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.content_layout).performClick();
        // The payment route carries isCloud set to true.
        assertTrue(awaitRoute("/pay/PayHomeActivity").getBooleanExtra("isCloud", false));
    }

    @Test
    public void loggedOutListsShowTheEmptyTipUntilLogin() throws Exception {
        MsgFragment msg = openMessagesTab();
        BusinessMsgFragment business = child(msg, BusinessMsgFragment.class);
        // While logged out, both lists show the empty view's tip instead of rows.
        TestApi.await(() -> "暂无新消息".equals(emptyTip(business)));
        msg.getView().findViewById(R.id.right_tv).performClick();
        SystemMsgFragment system = child(msg, SystemMsgFragment.class);
        TestApi.await(() -> "暂无新消息".equals(emptyTip(system)));

        // logging in (the login screen posts LoginSuccessEvent) fills the lists; logging out empties them
        TestApi.login("13800138000", "123456");
        EventBus.getDefault().post(new Event("LoginSuccessEvent"));
        awaitRows(business, 2);
        awaitRows(system, 1);
        // No logout call is made; the lists react to the event alone.
        EventBus.getDefault().post(new Event("LogoutEvent"));
        TestApi.await(() -> "暂无新消息".equals(emptyTip(business)) && "暂无新消息".equals(emptyTip(system)));
    }

    // ---------------------------------------------------------------- helpers

    /** The main tabs opened by their route, switched to the Messages tab. */
    private static MsgFragment openMessagesTab() throws InterruptedException {
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(com.dallavan.hlwyy.pub.R.id.tabLayout)).getChildAt(1).performClick();
        // Runs the tab switch's pending transaction now, so the fragment list below already
        // reflects it.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only a visible MsgFragment counts; hidden tab fragments are skipped.
            if (fragment instanceof MsgFragment && !fragment.isHidden()) {
                // the pager adds its two pages when it is laid out
                TestApi.await(() -> fragment.getChildFragmentManager().getFragments().size() == 2);
                return (MsgFragment) fragment;
            }
        }
        throw new AssertionError("Messages tab not shown");
    }

    private static <T extends Fragment> T child(MsgFragment msg, Class<T> type) {
        for (Fragment fragment : msg.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // Returns the first child of the given type; the pager holds one of each.
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not in the Messages tab");
    }

    private static List<View> awaitRows(Fragment list, int count) throws InterruptedException {
        // All three conditions must hold in the same poll: the view exists, the empty tip is gone,
        // and exactly count rows are laid out.
        TestApi.await(() -> list.getView() != null && emptyTip(list) == null && rows(list).size() == count);
        return rows(list);
    }

    /** The list's rows, laid out (none while the loading or empty view stands in for the list). */
    private static List<View> rows(Fragment list) {
        RecyclerView rv = list.getView().findViewById(R.id.recyclerview);
        List<View> rows = new ArrayList<>();
        // A missing RecyclerView, as while the loading or empty view is shown, gives an empty
        // list, so polling just keeps waiting.
        if (rv == null) {
            return rows;
        }
        // Lays out first so the children match the adapter's current contents.
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    private static void layout(RecyclerView rv) {
        // An exact fixed size lets the RecyclerView lay out rows with no window; a height of 1600
        // fits the rows the tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
    }

    /** The empty view's title if the list shows it, else null. */
    private static String emptyTip(Fragment list) {
        View empty = list.getView() == null ? null : list.getView().findViewById(com.dallavan.baselib.R.id.base_empty_title_tv);
        return empty == null ? null : ((TextView) empty).getText().toString();
    }

    /** Waits until the route was taken: its screen started, or ARouter's toast if the screen is not in the build. */
    private static Intent awaitRoute(String path) throws InterruptedException {
        // Keeps the last path segment, for example CloudQueueActivity from
        // /queue/CloudQueueActivity, and matches it as the class name's suffix after a dot.
        String screen = path.substring(path.lastIndexOf('/') + 1);
        Intent[] started = new Intent[1];
        TestApi.await(() -> {
            // Each poll takes the next started intent off the queue, so intents that do not match
            // are dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().endsWith("." + screen)) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int dot(View row) {
        // The dot's background is a GradientDrawable, and its default colour is compared with a
        // colour resource.
        return ((GradientDrawable) row.findViewById(R.id.indicator_view).getBackground()).getColor().getDefaultColor();
    }

    private static int color(int res) {
        // Resolves the colour resource to an int that can be compared with what dot returns.
        return RuntimeEnvironment.getApplication().getResources().getColor(res);
    }
}
