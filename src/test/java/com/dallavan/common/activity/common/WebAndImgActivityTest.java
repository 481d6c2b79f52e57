/*
 * Exercises the two shared screens that other screens open by route. The web screen is checked for
 * its title and loaded URL, for the server answering each page address with HTML, for a loading
 * overlay that follows page progress, and for a toolbar back button that finishes it. The image
 * screen is checked for setting a drawable from an image URL and for a toast when nothing is
 * behind the address. Each test restarts the server, and tearDown tears Glide down so its
 * singleton state does not reach the next test.
 */
package com.dallavan.common.activity.common;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.dallavan.common.R;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two shared screens other screens open by route: a web page with a title, and a full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class WebAndImgActivityTest {

    private HospitalApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Waits for the route's start to reach the application, then takes that intent off the queue
     * to build the screen from it.
     */
    private Intent started() throws InterruptedException {
        TestApi.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void webActivityShowsTheUrlUnderItsTitle() throws Exception {
        TestApi.login("13800138000", "123456");   // the route is one of the menu routes that need a login
        String url = server.baseUrl() + "/#/news";
        ARouter.getInstance().build("/common/WebActivity").withString("url", url).withString("title", "新闻").navigation();

        WebActivity web = Robolectric.buildActivity(WebActivity.class, started()).setup().get();

        assertEquals("新闻", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
        WebView webView = web.findViewById(R.id.webView);
        // The URL is passed to the WebView unchanged, hash fragment included.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // the page it loads, as every page address the app opens, is answered with a page
        for (String page : new String[]{"/#/about/news", "/app/#/paytip", "/static/protocol.html", "/clinic/view/home?gender=0",
                "/queryHistory/cancelReason?cid=7001"}) {
            // Each address is requested directly over HTTP; the path is given as the assertion
            // message, so a failure names the page.
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + page).openConnection();
            assertEquals(page, 200, http.getResponseCode());
            assertTrue(page, http.getContentType().startsWith("text/html"));
        }
        View loading = web.findViewById(R.id.layout_loading);
        // Progress below 100 keeps the loading overlay visible; reaching 100 hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());

        // toolbar back with no page history closes the screen
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child, so clicking every ImageButton
        // child reaches it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(web.isFinishing());
    }

    @Test
    public void imgActivityLoadsTheImageOfItsUrl() throws Exception {
        ARouter.getInstance().build("/common/ImgActivity").withString("url", server.baseUrl() + "/images/report/1.png")
                .navigation();

        ImgActivity img = Robolectric.buildActivity(ImgActivity.class, started()).setup().get();

        ImageView zoom = img.findViewById(R.id.zoom_iv);
        // The drawable arrives asynchronously from Glide, so the test waits for it instead of
        // asserting right away.
        TestApi.await(() -> zoom.getDrawable() != null);

        // an address with no image behind it: the screen says so
        ARouter.getInstance().build("/common/ImgActivity").withString("url", server.baseUrl() + "/no/such.png").navigation();
        // The second screen is not kept; its failure shows only as the toast, which the test waits
        // for.
        Robolectric.buildActivity(ImgActivity.class, started()).setup();
        TestApi.await(() -> "图片加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
