/*
 * Checks the home tab inside MainTabActivity against the fake server. The banner pager and the
 * rotating message line load their data, and taps on them start the screens their modules or links
 * name. A TestScheduler replaces RxJava's computation scheduler so that the message line's turn
 * can be stepped by hand. The second test checks that the menu tiles send a logged-out user to
 * login and a user without an ID card to CompleteInfoActivity. shownPage finds the banner page
 * actually in view, since the loop pager also keeps other pages as children.
 */
package com.dallavan.hlwyy.pub;

import com.dallavan.account.activity.LoginActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;
import com.bumptech.glide.Glide;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.family.activity.CompleteInfoActivity;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.pay.activity.PayHomeActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;
import com.dallavan.zxwz.activity.ZxwzActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banners and the message line from the API, and the login check on its tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private HospitalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
        Glide.tearDown();
    }

    @Test
    public void bannersAndMessageLineLoadAndTheirTapsNavigate() throws Exception {
        TestApi.login("13800138000", "123456");
        TestScheduler clock = new TestScheduler();
        // Installed before the activity starts so that the line's timer runs on this clock;
        // tearDown's reset removes it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);

        // the home banners (bannerType 2) of the seed: 医院简介 (no link), 医院新闻 (web link), 预约挂号, 在线问诊, 复诊配药 (modules)
        CBLoopViewPager pager = (CBLoopViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
        // The real count leaves out the loop pager's extra positions; five matches the seed's home
        // banners.
        TestApi.await(() -> pager.getAdapter() != null && ((CBPageAdapter<?>) pager.getAdapter()).getRealCount() == 5);
        // the message line shows the newest business messages in turn, every 3 s
        TextSwitcher line = main.findViewById(R.id.text_switcher);
        TestApi.await(() -> main.findViewById(R.id.turns_msg_layout).getVisibility() == View.VISIBLE);
        assertEquals("云诊室即将轮到您就诊，请进入候诊队列。", ((TextView) line.getCurrentView()).getText().toString());
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        // Three seconds of Rx time move the line to its next message, and idling the looper lets
        // that change reach the view.
        shadowOf(Looper.getMainLooper()).idle();

        // a tap opens the message then shown, the second one: its module (015000) is the cloud payment
        line.performClick();
        Intent pay = awaitStartedActivity();
        assertEquals(PayHomeActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("isCloud", false));

        // getFristItem is the pager's first real position, so adding one picks the second banner,
        // the news one with a web link; false makes the move immediate.
        pager.setCurrentItem(pager.getFristItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        shownPage(pager).performClick();
        Intent web = awaitStartedActivity();
        // The started intent carries the banner's link made absolute on the server's base URL,
        // together with its title.
        assertEquals(server.baseUrl() + "/#/about/news", web.getStringExtra("url"));
        assertEquals("医院新闻", web.getStringExtra("title"));
        WebActivity page = launch(web, WebActivity.class);
        // The launched WebActivity loads that URL into its WebView.
        assertEquals(server.baseUrl() + "/#/about/news",
                shadowOf((WebView) page.findViewById(com.dallavan.common.R.id.webView)).getLastLoadedUrl());

        // the online consultation's banner opens its web app
        Thread.sleep(600);   // banner taps count half a second apart
        // Adding three picks the fourth banner, the online consultation.
        pager.setCurrentItem(pager.getFristItem() + 3, false);
        shadowOf(Looper.getMainLooper()).idle();
        shownPage(pager).performClick();
        Intent consult = awaitStartedActivity();
        assertEquals(ZxwzActivity.class.getName(), consult.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/#/queryOnline/index", consult.getStringExtra("url"));
    }

    @Test
    public void tilesNeedLoginAndAnIdCard() throws Exception {
        // No login in this test yet.
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ViewGroup menu = main.findViewById(R.id.flow_layout);

        // logged out: a tile goes to the login screen instead
        menu.getChildAt(5).performClick();   // 健康资讯: a web page
        // Logged out, the tile goes to LoginActivity.
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        // logged in without an id card: the tile goes to completing the personal info instead
        TestApi.login("13900139000", "abc12345");
        menu.getChildAt(6).performClick();   // 价格公示: a web page
        Intent complete = awaitStartedActivity();
        // The intent goes to CompleteInfoActivity while AROUTER_PATH keeps the tile's own route
        // for later.
        assertEquals("/common/WebActivity", complete.getStringExtra("AROUTER_PATH"));
        assertEquals(CompleteInfoActivity.class.getName(), complete.getComponent().getClassName());
    }

    /** The banner page in view. */
    private static View shownPage(CBLoopViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A child counts as shown when it has been laid out with a width and its left edge
            // sits at the pager's scroll offset.
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        // With no page in view the test fails here, so the return below is never reached.
        assertNotNull("no banner page in view", null);
        return null;
    }
}
