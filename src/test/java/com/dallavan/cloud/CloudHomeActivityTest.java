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
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.lostRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cloud clinic (/cloud/CloudHomeActivity): the waiting and unpaid badges from the server, and the tiles. */
@RunWith(RobolectricTestRunner.class)
public class CloudHomeActivityTest {

    private HospitalApiServer server;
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
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/cloud/CloudHomeActivity").navigation();
        ActivityController<CloudHomeActivity> screen = Robolectric.buildActivity(CloudHomeActivity.class,
                awaitStartedActivity()).setup();
        CloudHomeActivity home = screen.get();
        TestApi.await(() -> home.findViewById(R.id.yhz_indicator).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.pay_indicator).getVisibility() == View.VISIBLE);

        synchronized (server.store()) {   // the bills paid, today's cloud visit moved to another day
            JSONObject account = server.store().account("13800138000");
            account.getJSONArray("payments").forEach(bill -> ((JSONObject) bill).put("paid", true));
            account.getJSONArray("cloudAppointments").getJSONObject(0).put("dayOffset", 1);
        }
        screen.pause().stop().restart().start().resume();
        TestApi.await(() -> home.findViewById(R.id.yhz_indicator).getVisibility() == View.GONE
                && home.findViewById(R.id.pay_indicator).getVisibility() == View.GONE);
        screen.pause().stop().destroy();
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        CloudHomeActivity home = ShellTestSupport.startRoute("/cloud/CloudHomeActivity", CloudHomeActivity.class);
        tap(clock, home, R.id.yjz_layout);
        assertEquals("com.dallavan.queue.activity.CloudQueueActivity", awaitStartedActivity().getComponent().getClassName());

        tap(clock, home, R.id.appoint_layout);
        Intent booking = awaitStartedActivity();
        assertEquals("com.dallavan.appoint.activity.AppointNoticeActivity", booking.getComponent().getClassName());
        assertTrue(booking.getBooleanExtra("isCloud", false));
        tap(clock, home, R.id.appoint_record_layout);
        Intent records = awaitStartedActivity();
        assertEquals("com.dallavan.appoint.activity.AppointRecordActivity", records.getComponent().getClassName());
        assertTrue(records.getBooleanExtra("isCloud", false));
        tap(clock, home, R.id.pay_layout);
        awaitToast(lostRoute("/pay/PayHomeActivity"));
        int[][] orderTiles = {{R.id.all_orders_layout, 1}, {R.id.drug_send_layout, 1}, {R.id.inspect_layout, 2},
                {R.id.check_layout, 3}};
        for (int[] tile : orderTiles) {
            tap(clock, home, tile[0]);
            Intent orders = awaitStartedActivity();
            assertEquals("com.dallavan.order.activity.OrderActivity", orders.getComponent().getClassName());
            assertEquals(tile[1], orders.getIntExtra("source", 0));
        }
        tap(clock, home, R.id.archive_layout);
        assertEquals("com.dallavan.archives.activity.ArchivesListActivity",
                awaitStartedActivity().getComponent().getClassName());

        tap(clock, home, R.id.back_iv);
        assertTrue(home.isFinishing());
    }
}
