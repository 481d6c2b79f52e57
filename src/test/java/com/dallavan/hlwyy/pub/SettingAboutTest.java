/*
 * Runs the app's settings and about screens under Robolectric against a test hospital API that is
 * restarted for each test, reaching both screens from the Me tab. Each test opens the main screen
 * by route, clicks into a screen, waits for the started intent and resumes it through
 * ShellTestSupport. Logout is checked on both sides: locally (the session, the stored token, the
 * LogoutEvent, the Me tab, the login screen) and remotely, by posting the old token back to the
 * API in apiCode. A failed logout is produced by stopping the server before confirming.
 */
package com.dallavan.hlwyy.pub;

import com.dallavan.account.activity.LoginActivity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.UserSession;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.hlwyy.pub.activity.my.AboutActivity;
import com.dallavan.hlwyy.pub.activity.my.SettingActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static com.dallavan.hlwyy.pub.ShellTestSupport.Events;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialogSaying;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.message;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static com.dallavan.hlwyy.pub.ShellTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings screen's logout and the about screen, both opened from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutTest {

    private Application app;
    private HospitalApiServer server;
    /**
     * Registered only by the logout test; unregister checks isRegistered first, so tearDown also
     * works for tests that never register it.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        // Kept so one test can stop the server and others can build URLs from its baseUrl.
        server = TestApi.restart();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Destroys the launched screens newest first, so they leave the static EventBus before the
        // next test starts.
        ShellTestSupport.closeScreens();
        events.unregister();
        Glide.tearDown();
    }

    @Test
    public void logoutEndsTheSessionInTheAppAndAtTheApi() throws Exception {
        String token = TestApi.login("13800138000", "123456").token;
        // Registered before any screen opens, so the LogoutEvent posted during logout is recorded.
        events.register();
        MainTabActivity main = openMeTab();
        main.findViewById(R.id.setting_layout).performClick();
        // The click starts SettingActivity through the main looper; the intent is awaited, checked
        // for its class and brought up to resumed.
        SettingActivity setting = launch(awaitStartedActivity(), SettingActivity.class);

        TextView exit = setting.findViewById(R.id.exit_tv);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        Dialog confirm = awaitDialog(app.getString(R.string.common_confirm));
        assertEquals(app.getString(R.string.app_log_out_confirm), message(confirm));
        // The positive button is what sends the logout request.
        tap(confirm, true);

        // The settings screen finishing marks the end of the logout, so the checks below run only
        // after it.
        TestApi.await(setting::isFinishing);
        assertFalse(UserSession.isLoggedIn());
        assertNull(UserSession.getLoginUser());
        assertEquals("", SpHelper.getInstance().getString("token"));
        assertTrue(events.names.contains("LogoutEvent"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_tv).getVisibility());   // the Me tab heard it
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // The old token is posted to a call that needs a login, and the API's answer code is
        // compared.
        assertEquals(-501, apiCode("auth/ainfo/contact/list", token));   // the token is void at the API
    }

    @Test
    public void aFailedLogoutTakesTheLoadingDialogDownAndKeepsTheSession() throws Exception {
        TestApi.login("13800138000", "123456");
        openMeTab().findViewById(R.id.setting_layout).performClick();
        SettingActivity setting = launch(awaitStartedActivity(), SettingActivity.class);
        server.stop();   // the network is down
        setting.findViewById(R.id.exit_tv).performClick();
        tap(awaitDialog(app.getString(R.string.common_confirm)), true);
        // The latest dialog right after the confirmation tap is taken as the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Its dismissal marks the failed call as finished, so the session checks cannot run too
        // early.
        TestApi.await(() -> !loading.isShowing());
        assertTrue(UserSession.isLoggedIn());
        assertFalse(setting.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionTheHotlineAndOpensTheAgreement() throws Exception {
        MainTabActivity main = openMeTab();   // logged out: the about screen is open to everyone
        main.findViewById(R.id.about_layout).performClick();
        AboutActivity about = launch(awaitStartedActivity(), AboutActivity.class);
        // The shown version must equal the versionName the package manager reports for the app.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        about.findViewById(R.id.phone_01_tv).performClick();
        // The hotline tap is matched on a MessageDialog whose message text is the number.
        awaitDialogSaying("0571-88888888");

        about.findViewById(R.id.protocol_tv).performClick();
        Intent agreement = awaitStartedActivity();
        assertEquals("用户服务协议", agreement.getStringExtra("title"));
        // The agreement URL is built from the running server's base URL, not a fixed host.
        assertEquals(server.baseUrl() + "/static/privacy/privacy.html", agreement.getStringExtra("url"));
    }

    private MainTabActivity openMeTab() throws InterruptedException {
        // The main screen is opened by its ARouter route, and the tab layout's third child (index
        // 2) is the Me tab.
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(2).performClick();
        return main;
    }

    /** The code the API answers to a call carrying this token. */
    private int apiCode(String url, String token) throws Exception {
        // Setting doOutput sends the form body as a POST.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + url).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes the Scanner return the whole body as one token. An HTTP error
        // status makes getInputStream throw before any parsing.
        try (InputStream in = http.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(all.next()).getIntValue("code");
        }
    }
}
