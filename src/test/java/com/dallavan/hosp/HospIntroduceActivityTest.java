/*
 * Tests the hospital introduction page, a WebView screen reached from a Home menu tile, and how
 * its WebViewClient turns links into app actions. Each test restarts the test API server and logs
 * in, and tearDown closes every screen that was opened. openFromHome goes through the main tabs
 * and returns the page's WebView. follow hands a link to the page's client as if the web content
 * had navigated to it. Each resulting action is then observed as the next started activity or as a
 * dialog.
 */
package com.dallavan.hosp;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallavan.appoint.activity.DocHomeActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.hosp.activity.HospIntroduceActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialogSaying;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.message;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static com.dallavan.hlwyy.pub.ShellTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hospital's page (/hosp/HospIntroduceActivity, Home menu) and the links it hands to the app: doctor, map, call. */
@RunWith(RobolectricTestRunner.class)
public class HospIntroduceActivityTest {

    /**
     * The application whose shadow grants the call permission in the first test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HospitalApiServer server;

    @Before
    public void setUp() throws Exception {
        // restart returns the server whose base URL the page's address is built from.
        server = TestApi.restart();
        TestApi.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
    }

    /** Opens the page from its Home menu tile. */
    private WebView openFromHome() throws InterruptedException {
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(R.id.flow_layout)).getChildAt(7).performClick();
        HospIntroduceActivity page = launch(awaitStartedActivity(), HospIntroduceActivity.class);
        return page.findViewById(com.dallavan.common.R.id.webView);
    }

    /** The page emits a link, as its web content would. */
    private static boolean follow(WebView webView, String link) {
        // Returns the client's own answer to whether it handled the link; the tests expect true
        // for the app's links.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    @Test
    public void thePagesLinksOpenTheDoctorTheMapAndTheCall() throws Exception {
        // Provides the location that later shows up as the navigation origin, 30.27,120.15.
        ShellTestSupport.locatedWithTheMapApp();
        // Granted in advance, so confirming the call dialog leads straight to an ACTION_CALL
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        WebView webView = openFromHome();
        // The page loads the server's about route with fromapp=1 added.
        assertEquals(server.baseUrl() + "/#/about?fromapp=1", shadowOf(webView).getLastLoadedUrl());

        assertTrue(follow(webView, "app://doctor?doctorCode=D1001&doctorName=王建国&departmentCode=101&departmentName=心血管内科"));
        DocHomeActivity home = launch(awaitStartedActivity(), DocHomeActivity.class);
        // The department code in the link's query reaches the doctor screen inside a DeptVo.
        assertEquals("101", ((DeptVo) home.getIntent().getParcelableExtra("deptVo")).departmentCode);
        // The doctor's level is not in the link; it comes from the server later, so the test waits
        // for it.
        TestApi.await(() -> "主任医师".contentEquals(((TextView) home.findViewById(R.id.level_tv)).getText()));

        assertTrue(follow(webView, "app://map?latitude=30.25&longitude=120.16&title=示例市第一人民医院"));
        Dialog confirm = awaitDialog("确定");
        assertEquals("是否打开百度地图导航到医院？", message(confirm));
        tap(confirm, true);
        Intent navigation = awaitStartedActivity();
        assertEquals("com.baidu.BaiduMap", navigation.getPackage());
        // The origin is the device's fix and the destination is the link's latitude and longitude;
        // the data string serves as the failure message.
        assertTrue(navigation.getDataString(), navigation.getDataString().contains("origin=latlng:30.27,120.15")
                && navigation.getDataString().contains("destination=latlng:30.25,120.16"));

        assertTrue(follow(webView, "tel://057188886666"));
        tap(awaitDialogSaying("057188886666"), true);
        Intent call = awaitStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString(), call.getDataString().endsWith("057188886666"));
    }

    @Test
    public void withoutALocationFixTheGpsSettingsAreOffered() throws Exception {
        WebView webView = openFromHome();   // no location permission: the fix fails

        follow(webView, "app://map?latitude=30.25&longitude=120.16&title=示例市第一人民医院");
        tap(awaitDialog("确定"), true);
        // With no fix, navigation cannot start, so a second dialog offers the location settings,
        // and accepting it opens them.
        tap(awaitDialogSaying("定位失败，无法导航，是否打开GPS完成定位？"), true);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, awaitStartedActivity().getAction());
    }
}
