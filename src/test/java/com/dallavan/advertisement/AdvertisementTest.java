/*
 * Tests the launch ad end to end. The main tabs, with a user logged in, fetch the first banner and
 * cache it: SpHelper keeps its JSON and its address, and the image goes to the file at
 * UserSession's ad path. The ad screen is then opened by its route and driven through an
 * ActivityController, so a test can pause, stop and restart it. Its one-second countdown and the
 * tap throttle run on a TestScheduler installed as RxJava's computation scheduler, so time moves
 * only when the test advances it. tearDown destroys the ad screen if it is still alive, closes the
 * other screens, resets RxJava and tears down Glide.
 */
package com.dallavan.advertisement;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dallavan.advertisement.activity.AdvertisementActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.closeScreens;
import static com.dallavan.hlwyy.pub.ShellTestSupport.nextScreen;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launch ad: cached by the main tabs when logged in, shown with a countdown, its link opened on a tap. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    /**
     * The cached image file, which tests check for size and existence to see the ad cached or
     * dropped.
     */
    private File cached;
    /**
     * Null unless a test opened the ad; kept so the test can drive the lifecycle and tearDown can
     * destroy the ad screen.
     */
    private ActivityController<AdvertisementActivity> ad;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        clock = new TestScheduler();   // the countdown's seconds and the tap throttle
        // Every computation scheduler asked for is this clock, so the countdown ticks only on
        // advanceTimeBy or triggerActions.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        cached = new File(UserSession.getAdvertisementFilePath());
        cached.delete();   // the image dir may outlive a test
    }

    @After
    public void tearDown() {
        // Skips tests that never opened the ad, and ad screens that have already finished and been
        // destroyed.
        if (ad != null && !ad.get().isDestroyed()) {
            ad.pause().stop().destroy();
        }
        closeScreens();
        RxJavaPlugins.reset();
        // Releases Glide's shared instance so no image load carries over into the next test.
        Glide.tearDown();
    }

    @Test
    public void tappingTheAdOpensItsLinkAndTheMainTabsFollowOnReturn() throws Exception {
        TestApi.login("13800138000", "123456");
        cacheAdThroughTheMainTabs();
        openAd();
        // The countdown starts from three.
        assertEquals("跳过3", text(ad, R.id.jump_tv));

        ad.get().findViewById(R.id.advertisement_iv).performClick();
        Intent link = awaitStartedActivity();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        // The link's address is the server's base URL followed by the banner's path.
        assertEquals(server.baseUrl() + "/static/checkup.html", link.getStringExtra("url"));
        assertEquals("春季健康体检", link.getStringExtra("title"));

        // the countdown ends while the link's page is in front: the main tabs wait for the return
        ad.pause().stop();
        // Three one-second ticks take the label from 3 down to 0 while the ad screen is stopped.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        TestApi.await(() -> "跳过0".equals(text(ad, R.id.jump_tv)));
        // No screen was started while the ad screen was stopped behind the link's page.
        assertNull(nextScreen());
        // Returning to the ad screen after its countdown has ended starts the main tabs and
        // finishes the ad screen.
        ad.restart().resume();
        assertEquals(MainTabActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void moduleLinkIsRoutedAndSkipGoesStraightToTheMainTabs() throws Exception {
        // The first banner is changed before login so that the ad fetched is a module link rather
        // than a page link.
        JSONObject banner = server.store().data().getJSONArray("banners").getJSONObject(0);
        banner.put("bannerLinkType", 3);
        banner.put("moduleId", "009000");   // hospital introduction
        TestApi.login("13800138000", "123456");
        cacheAdThroughTheMainTabs();

        openAd();
        ad.get().findViewById(R.id.advertisement_iv).performClick();
        Intent link = awaitStartedActivity();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        // The module is opened as a web page at a path under the server's base URL.
        assertEquals(server.baseUrl() + "/#/about?fromapp=1", link.getStringExtra("url"));
        assertEquals("医院介绍", link.getStringExtra("title"));

        // Skip starts the main tabs at once, without waiting for the countdown.
        ad.get().findViewById(R.id.jump_tv).performClick();
        assertEquals(MainTabActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void adIsCachedOnLoginAndAnEmptyListDropsIt() throws Exception {
        // the main tabs opened logged out; logging in (the login screen posts LoginSuccessEvent) fetches the ad
        startRoute("/app/MainTabActivity", MainTabActivity.class);
        TestApi.login("13800138000", "123456");
        // Posted by hand, as the login screen would post it, so the open main tabs fetch the ad.
        EventBus.getDefault().post(new Event("LoginSuccessEvent"));
        // A null default is used so that an unset key can be told apart from an empty value.
        TestApi.await(() -> SpHelper.getInstance().getString("advertisementJson", null) != null);
        assertEquals(server.baseUrl() + "/images/banner/ad.png", SpHelper.getInstance().getString("advertisementUrl"));
        // The image itself was downloaded, not only its address stored.
        assertTrue(cached.length() > 0);

        // no ad any more: the cached image and its address are dropped
        JSONObject banner = (JSONObject) server.store().data().getJSONArray("banners").remove(0);
        EventBus.getDefault().post(new Event("LoginSuccessEvent"));
        // With no banners left, the image file is deleted and the stored address becomes an empty
        // string.
        TestApi.await(() -> !cached.exists());
        assertEquals("", SpHelper.getInstance().getString("advertisementUrl"));

        // the same ad again: fetched anew
        server.store().data().getJSONArray("banners").add(0, banner);
        EventBus.getDefault().post(new Event("LoginSuccessEvent"));
        // The file was deleted, so the same ad is downloaded again rather than treated as already
        // cached.
        TestApi.await(() -> cached.length() > 0);
        assertEquals(server.baseUrl() + "/images/banner/ad.png", SpHelper.getInstance().getString("advertisementUrl"));
    }

    // ---------------------------------------------------------------- helpers

    /** The main tabs, logged in, fetch the launch ad and cache it. */
    private void cacheAdThroughTheMainTabs() throws InterruptedException {
        startRoute("/app/MainTabActivity", MainTabActivity.class);
        // Both the JSON and a non-empty file are needed, because openAd relies on both.
        TestApi.await(() -> SpHelper.getInstance().getString("advertisementJson", null) != null && cached.length() > 0);
    }

    /** The ad page opened by its route (the splash's way when an ad is cached), its countdown started. */
    private void openAd() throws InterruptedException {
        // Navigation only records the started intent; the next line builds the screen from that
        // intent, and setup runs it to resumed.
        ARouter.getInstance().build("/advertisement/AdvertisementActivity").navigation();
        ad = Robolectric.buildActivity(AdvertisementActivity.class, awaitStartedActivity()).setup();
        TestApi.await(() -> {
            // triggerActions runs only the tasks already due and does not move the clock, so the
            // label reaches three without any second passing.
            clock.triggerActions();
            return "跳过3".equals(text(ad, R.id.jump_tv));
        });
    }

    /**
     * The same reading as AccountTestSupport's text, but through the controller that holds the ad
     * screen.
     */
    private static String text(ActivityController<AdvertisementActivity> ad, int id) {
        return ((TextView) ad.get().findViewById(id)).getText().toString();
    }
}
