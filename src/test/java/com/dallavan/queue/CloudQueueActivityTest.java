/*
 * Robolectric tests of the cloud waiting queue screen against a HospitalApiServer restarted for
 * each test and logged in as the seeded account. Each test changes the server's data directly in
 * its store, holding the store's lock. The screen then picks up the change either when the Rx
 * TestScheduler is advanced 30 seconds or when the refresh button is tapped, and the row helper
 * polls until the first row shows the expected called number. Teardown closes the screens and
 * resets RxJavaPlugins so the scheduler set up by rxClock does not carry into the next test.
 */
package com.dallavan.queue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.queue.activity.CloudQueueActivity;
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
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cloud waiting queue (/queue/CloudQueueActivity): today's rows, refreshed; the next visit when there are none. */
@RunWith(RobolectricTestRunner.class)
public class CloudQueueActivityTest {

    /**
     * Fresh server per test; its store holds the data the screens load, so tests edit it to change
     * what the app sees.
     */
    private HospitalApiServer server;
    /**
     * Virtual time for Rx: timed reloads only fire when a test advances it.
     */
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        // Restart before login so the login and every later request hit freshly seeded data.
        server = TestApi.restart();
        clock = rxClock();
        TestApi.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
    }

    /**
     * Casts without a null check, so it throws if the id is not under parent; callers only use it
     * once the view is known to exist.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first row of the list, once the list is back in the screen and reads current as the number called. */
    private static View row(CloudQueueActivity queue, String current) throws InterruptedException {
        // Polls because the list is only put back in the screen after loading, and checking the
        // called number of row 0 keeps a stale row from before a refresh from passing.
        TestApi.await(() -> {
            RecyclerView list = queue.findViewById(R.id.recyclerview);
            return list != null && list.getChildCount() > 0
                    && current.equals(text(list.getChildAt(0), R.id.current_num_tv));
        });
        // Looks the list up again after the wait; by then it exists and has a first row.
        return ((RecyclerView) queue.findViewById(R.id.recyclerview)).getChildAt(0);
    }

    @Test
    public void todaysQueueShowsTheNumbersAndTheLastVideoCall() throws Exception {
        CloudQueueActivity queue = startRoute("/queue/CloudQueueActivity", CloudQueueActivity.class);
        View row = row(queue, "3");
        assertEquals("内科云诊室", text(row, R.id.dept_tv));
        assertEquals("张伟", text(row, R.id.name_tv));
        assertEquals("5", text(row, R.id.my_num_tv));
        // No video call has been recorded yet, so the call record is blank.
        assertEquals("", text(row, R.id.call_record_tv));

        // Locked on the store so the server does not read the queue and appointment half-edited.
        synchronized (server.store()) {   // the doctor calls number 4 by video and it is refused
            server.store().data().getJSONArray("cloudQueues").getJSONObject(0).put("currentNumber", "4");
            JSONObject call = new JSONObject();
            call.put("statusCode", 8);
            call.put("status", "已拒绝");
            call.put("endTime", "14:02");
            server.store().account("13800138000").getJSONArray("cloudAppointments").getJSONObject(0)
                    .getJSONArray("odsVideoRecordList").add(call);
        }
        // Advancing 30 seconds of virtual time fires the screen's timed reload, which picks up
        // both edits at once.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        // The call record combines the call's endTime with its status in brackets: 14:02 and 已拒绝
        // give 14:02(已拒绝).
        assertEquals("14:02(已拒绝)", text(row(queue, "4"), R.id.call_record_tv));

        synchronized (server.store()) {
            // Only the number changes this time, and no time is advanced, so only the refresh tap
            // can bring 5 in.
            server.store().data().getJSONArray("cloudQueues").getJSONObject(0).put("currentNumber", "5");
        }
        tap(clock, row(queue, "4").findViewById(R.id.refresh_rtv));
        // Waits for the row to read 5, which shows the tap reloaded the queue.
        row(queue, "5");

        Toolbar toolbar = queue.findViewById(R.id.toolbar);
        // The toolbar menu item's action view is what takes the tap; it starts a web screen.
        tap(clock, toolbar.getMenu().findItem(R.id.item_common).getActionView());
        Intent web = awaitStartedActivity();
        // The web screen gets the server's base URL plus the tip page path in its url extra.
        assertEquals(server.baseUrl() + "/app/#/yhztip", web.getStringExtra("url"));
    }

    @Test
    public void withoutAVisitTodayTheNextOneSlidesIn() throws Exception {
        synchronized (server.store()) {
            // Dropping the account's first cloud appointment leaves no visit today, which makes
            // the screen show the empty state and the next visit.
            server.store().account("13800138000").getJSONArray("cloudAppointments").remove(0);
        }
        CloudQueueActivity queue = startRoute("/queue/CloudQueueActivity", CloudQueueActivity.class);
        // The bottom panel only exists once loading is done, so its presence is the signal to go
        // on.
        TestApi.await(() -> queue.findViewById(R.id.bottom_record_layout) != null);
        // The empty title is looked up from the decor view because it sits outside the queue's own
        // content.
        assertEquals("您今天没有预约记录哦", text(queue.getWindow().getDecorView(), com.dallavan.baselib.R.id.base_empty_title_tv));
        View panel = queue.findViewById(R.id.bottom_record_layout);
        assertEquals("儿科云诊室", text(panel, R.id.dept_tv));
        assertEquals("陈医生", text(panel, R.id.doc_tv));
        assertEquals("张小雨", text(panel, R.id.jzr_tv));
        // Only the end of the time is checked, the session's 09:00-09:30; the start of the text is
        // not asserted.
        assertTrue(text(panel, R.id.time_tv).endsWith(")  09:00-09:30"));

        tap(clock, panel.findViewById(R.id.detail_tv));
        Intent records = awaitStartedActivity();
        // Details opens the appointment records screen, flagged as cloud records through the
        // isCloud extra.
        assertEquals("com.dallavan.appoint.activity.AppointRecordActivity", records.getComponent().getClassName());
        assertTrue(records.getBooleanExtra("isCloud", false));
    }
}
