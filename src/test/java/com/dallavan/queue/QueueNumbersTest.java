/*
 * Robolectric tests of the two queue number screens against a HospitalApiServer restarted for each
 * test. The first screen lists the logged-in account's own queue numbers with how many are still
 * ahead; the second pages through the hospital's queues by department, with load more and a search
 * box. Queue changes are made directly in the server's store under its lock, and advancing the Rx
 * TestScheduler 30 seconds makes the screens reload. Teardown closes the screens and resets
 * RxJavaPlugins.
 */
package com.dallavan.queue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.queue.activity.QueueHomeActivity;
import com.dallavan.queue.activity.TwoTabQueueActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;

/** Queue numbers: my queues (/queue/QueueHomeActivity) and the hospital's by department (/queue/TwoTabQueueActivity). */
@RunWith(RobolectricTestRunner.class)
public class QueueNumbersTest {

    /**
     * Restarted for each test; edits to its store are what move the queues.
     */
    private HospitalApiServer server;
    /**
     * Virtual time for Rx; advancing it fires the screens' timed reloads.
     */
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        clock = rxClock();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
    }

    /**
     * Returns null rather than throwing when the view is absent, so the await lambdas can poll
     * before the screen has loaded.
     */
    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void myQueuesShowWhereEachNumberStandsAndMoveOn() throws Exception {
        TestApi.login("13800138000", "123456");
        QueueHomeActivity home = startRoute("/queue/QueueHomeActivity", QueueHomeActivity.class);
        // Two rows, because the account's number that was already passed is dropped from the list.
        TestApi.await(() -> home.findViewById(R.id.recyclerview) != null   // back in the screen once loaded
                && ((RecyclerView) home.findViewById(R.id.recyclerview)).getChildCount() == 2);
        RecyclerView list = home.findViewById(R.id.recyclerview);
        View first = list.getChildAt(0);
        assertEquals("内科", text(first, R.id.dept_tv));
        assertEquals("18", text(first, R.id.my_num_tv));
        assertEquals("12", text(first, R.id.current_num_tv));
        // Waiting count is my number minus the number called: 18 − 12 = 6.
        assertEquals("需等待人数：6", text(first, R.id.wait_num_tv));
        // The name row carries the patient's card number in brackets.
        assertEquals("张伟(2100012345)", text(first, R.id.name_tv));
        assertEquals("门诊楼2楼东区", text(first, R.id.dept_location_tv));
        assertEquals("儿科", text(list.getChildAt(1), R.id.dept_tv));   // the number already passed is not listed

        synchronized (server.store()) {   // the room calls on to 15
            server.store().data().getJSONArray("queues").getJSONObject(0).getJSONArray("listQueues")
                    .getJSONObject(0).put("currentNumber", 15);
        }
        // The timed reload picks up the new called number from the server.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        // The same row now reads 18 − 15 = 3 waiting.
        TestApi.await(() -> "需等待人数：3".equals(text(list.getChildAt(0), R.id.wait_num_tv)));
    }

    @Test
    public void withoutQueueNumbersMyQueuesSaySo() throws Exception {
        // A second seeded account that holds no queue numbers.
        TestApi.login("13900139000", "abc12345");
        QueueHomeActivity home = startRoute("/queue/QueueHomeActivity", QueueHomeActivity.class);
        View root = home.getWindow().getDecorView();
        // Polls because the empty title only appears after loading; until then text returns null.
        TestApi.await(() -> "当前没有您的排队叫号信息".equals(text(root, com.dallavan.baselib.R.id.base_empty_title_tv)));
    }

    @Test
    public void hospitalQueuesPageBySearchAndLoadMore() throws Exception {
        TestApi.login("13800138000", "123456");
        TwoTabQueueActivity queues = startRoute("/queue/TwoTabQueueActivity", TwoTabQueueActivity.class);
        // The right-hand title button switches to the tab whose page has a search box.
        queues.findViewById(R.id.right_tv).performClick();
        View tabs = queues.findViewById(R.id.viewpager);
        TestApi.await(() -> tabs.findViewById(R.id.edt) != null);   // the hospital's tab: the one with a search box
        EditText search = tabs.findViewById(R.id.edt);
        // The list is found through the search box's grandparent so it is this tab's list, not the
        // other page's in the view pager.
        RecyclerView list = ((View) search.getParent().getParent()).findViewById(R.id.recyclerview);
        TestApi.await(() -> list.getAdapter().getItemCount() == 23);   // 10 departments, 12 rooms, the footer
        // Row 1 is the first room under the first department.
        assertEquals("12", text(list.getChildAt(1), R.id.current_num_tv));
        // Scrolling to the footer at position 22 triggers load more, and the toast says nothing is
        // left after that page.
        list.scrollToPosition(22);
        awaitToast("已加载全部");
        // The footer stays last: 23 − 1 + 2 departments + 2 rooms + 1 footer = 27.
        assertEquals(27, list.getAdapter().getItemCount());   // and the last 2 departments with a room each

        synchronized (server.store()) {   // the first room calls on to 13
            server.store().data().getJSONArray("queues").getJSONObject(0).getJSONArray("listQueues")
                    .getJSONObject(0).put("currentNumber", 13);
        }
        // Back to the top so row 1 is again the first room when the reload lands.
        list.scrollToPosition(0);
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        // Polls because the reload is asynchronous after the clock moves.
        TestApi.await(() -> "13".equals(text(list.getChildAt(1), R.id.current_num_tv)));

        search.setText("儿科");
        // The search only runs on the keyboard's search action, not on each text change.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The department search leaves four adapter items, with the matching department first.
        TestApi.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("儿科", text(list.getChildAt(0), R.id.dept_tv));
        // Row 2 is marked as a specialist room.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.specialist_tv).getVisibility());

        search.setText("骨科二诊室");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A room name that matches no department empties the list, which shows the empty title; it
        // is searched from the root view because the title sits outside the list.
        TestApi.await(() -> search.getRootView().findViewById(com.dallavan.baselib.R.id.base_empty_title_tv) != null);
    }
}
