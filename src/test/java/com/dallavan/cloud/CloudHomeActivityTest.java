/*
 * Checks the cloud clinic home screen against the local API server: its two badges follow the
 * server's data each time the screen comes back, and each tile starts its own screen with the
 * expected extras. setUp restarts the server, installs the Rx test clock, and logs in. tearDown
 * closes the screens opened through ShellTestSupport.launch and resets RxJavaPlugins, so the clock
 * does not carry into other tests. The badge test builds its own ActivityController so it can
 * drive the lifecycle by hand, and it destroys that screen itself.
 */
package com.dallavan.cloud;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.cloud.activity.CloudHomeActivity;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cloud clinic (/cloud/CloudHomeActivity): the waiting and unpaid badges from the server, and the tiles. */
@RunWith(RobolectricTestRunner.class)
public class CloudHomeActivityTest {

    private HospitalApiServer server;
    /**
     * The test scheduler from rxClock, passed to tap for every click on this screen.
     */
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        clock = rxClock();
        TestApi.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
    }

    @Test
    public void badgesFollowTheServerEachTimeTheScreenShows() throws Exception {
        // The screen is built from the intent the route started rather than through startRoute, so
        // this test holds the controller and can restart the screen.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/cloud/CloudHomeActivity").navigation();
        ActivityController<CloudHomeActivity> screen = Robolectric.buildActivity(CloudHomeActivity.class,
                awaitStartedActivity()).setup();
        CloudHomeActivity home = screen.get();
        // With the server's starting data, both the waiting badge and the unpaid badge show.
        TestApi.await(() -> home.findViewById(R.id.yhz_indicator).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.pay_indicator).getVisibility() == View.VISIBLE);

        // Both edits are made while holding the store's lock: every unpaid bill with
        // outpatientType 2 is removed, and the first cloud appointment is moved one day ahead.
        synchronized (server.store()) {   // the cloud bill paid, today's cloud visit moved to another day
            server.store().data().getJSONArray("toPayBills")
                    .removeIf(bill -> ((JSONObject) bill).getIntValue("outpatientType") == 2);
            server.store().account("13800138000").getJSONArray("cloudAppointments").getJSONObject(0).put("dayOffset", 1);
        }
        // The badges can only turn GONE if the screen asks the server again when it comes back;
        // restart followed by resume is that return.
        screen.pause().stop().restart().resume();   // restart() starts it again
        TestApi.await(() -> home.findViewById(R.id.yhz_indicator).getVisibility() == View.GONE
                && home.findViewById(R.id.pay_indicator).getVisibility() == View.GONE);
        // This controller is not in ShellTestSupport's list, so closeScreens would not destroy it;
        // the test does that itself.
        screen.pause().stop().destroy();
    }

    /** Taps a tile of the screen; the screen it starts, checked to be this one. */
    private Intent opens(CloudHomeActivity home, int tile, String screen) throws InterruptedException {
        // Returns the started intent so callers can check its extras after the class name is
        // asserted.
        tap(clock, home, tile);
        Intent started = awaitStartedActivity();
        assertEquals(screen, started.getComponent().getClassName());
        return started;
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        // startRoute goes through launch, so tearDown's closeScreens destroys this screen.
        CloudHomeActivity home = ShellTestSupport.startRoute("/cloud/CloudHomeActivity", CloudHomeActivity.class);
        opens(home, R.id.yjz_layout, "com.dallavan.queue.activity.CloudQueueActivity");
        assertTrue(opens(home, R.id.appoint_layout, "com.dallavan.appoint.activity.AppointNoticeActivity")
                .getBooleanExtra("isCloud", false));
        assertTrue(opens(home, R.id.appoint_record_layout, "com.dallavan.appoint.activity.AppointRecordActivity")
                .getBooleanExtra("isCloud", false));
        assertTrue(opens(home, R.id.pay_layout, "com.dallavan.pay.activity.PayHomeActivity")
                .getBooleanExtra("isCloud", false));
        // Pairs of tile id and expected source extra: all orders and drug delivery both pass 1,
        // inspection passes 2, and examination passes 3.
        int[][] orderTiles = {{R.id.all_orders_layout, 1}, {R.id.drug_send_layout, 1}, {R.id.inspect_layout, 2},
                {R.id.check_layout, 3}};
        for (int[] tile : orderTiles) {
            assertEquals(tile[1], opens(home, tile[0], "com.dallavan.order.activity.OrderActivity")
                    .getIntExtra("source", 0));
        }
        opens(home, R.id.archive_layout, "com.dallavan.archives.activity.ArchivesListActivity");

        // The back icon finishes the home screen instead of starting another one.
        tap(clock, home, R.id.back_iv);
        assertTrue(home.isFinishing());
    }
}
