/*
 * Starts the launcher's splash screen as the system would and walks it through its permission
 * dialog, its permission requests and the screen it opens next. startSplash builds the activity
 * and advances the main looper past the splash animation. answer checks each request's code and
 * permission list, then replies as the user would, granting through the shadow application first.
 * Refusing or denying must finish the splash without starting another screen. A launch ad cached
 * by an earlier main screen must open in place of the main tabs.
 */
package com.dallavan.hlwyy.pub;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.dallavan.advertisement.activity.AdvertisementActivity;
import com.dallavan.common.UserSession;
import com.dallavan.hlwyy.pub.activity.LoadingActivity;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;

import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.message;
import static com.dallavan.hlwyy.pub.ShellTestSupport.nextScreen;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static com.dallavan.hlwyy.pub.ShellTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: permissions asked in turn through the dialog, refusals, and the cached launch ad before the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The four permissions the splash asks for, named once so the expected request arrays read
     * plainly.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApi.restart();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
        Glide.tearDown();
    }

    @Test
    public void permissionsAreAskedOneAfterAnotherThenMainTabsOpen() throws Exception {
        LoadingActivity splash = startSplash();
        Dialog dialog = awaitDialog();
        // With every permission missing, the dialog shows the general message.
        assertEquals(app.getString(R.string.app_please_open_permission), message(dialog));

        tap(dialog, true);
        // Requests come one step at a time with codes 1, 2 and 3, and each answer leads to the
        // next request, so the order here must match the splash's own.
        answer(splash, 1, new String[]{STORAGE}, PackageManager.PERMISSION_GRANTED);
        answer(splash, 2, new String[]{PHONE}, PackageManager.PERMISSION_GRANTED);
        // Fine and coarse location are asked together in one request.
        answer(splash, 3, new String[]{FINE, COARSE}, PackageManager.PERMISSION_GRANTED);

        launch(awaitStartedActivity(), MainTabActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingEndsTheApp() throws Exception {
        // "refuse" in the dialog
        LoadingActivity splash = startSplash();
        // The negative button is the refusal.
        tap(awaitDialog(), false);
        assertTrue(splash.isFinishing());
        // nextScreen returns null when nothing but permission prompts has been started.
        assertNull(nextScreen());

        // only the phone permission missing: the dialog names it, the request asks just that, denying ends the app
        shadowOf(app).grantPermissions(STORAGE, COARSE);
        LoadingActivity second = startSplash();
        Dialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.app_please_open_phone_permission), message(dialog));
        tap(dialog, true);
        // Denied permissions are not granted to the shadow, so the app still finds them missing.
        answer(second, 2, new String[]{PHONE}, PackageManager.PERMISSION_DENIED);
        awaitToast(app.getString(R.string.app_please_open_phone_permission_in_setting));
        assertTrue(second.isFinishing());
        assertNull(nextScreen());
    }

    @Test
    public void aCachedLaunchAdOpensInsteadOfTheMainTabs() throws Exception {
        TestApi.login("13800138000", "123456");
        // Everything is granted, so the splash asks for nothing and goes straight to its next
        // screen.
        shadowOf(app).grantPermissions(STORAGE, PHONE, FINE, COARSE);
        // the main tabs, logged in, fetch the launch ad and cache it
        startRoute("/app/MainTabActivity", MainTabActivity.class);
        // The path comes from the session, and the wait ends only once the file has content, so an
        // empty file does not count.
        TestApi.await(() -> new File(UserSession.getAdvertisementFilePath()).length() > 0);

        LoadingActivity splash = startSplash();
        launch(awaitStartedActivity(), AdvertisementActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** The launcher's start, through the 1.5 s splash animation. */
    private LoadingActivity startSplash() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // 1600 ms of main-looper time covers the 1.5 s animation with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return splash;
    }

    /** Checks the system was asked for these permissions with this code, and answers as the user would. */
    private void answer(LoadingActivity splash, int requestCode, String[] permissions, int result) {
        // getLastRequestedPermission reports only the latest request, so each answer checks the
        // step just reached.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        // Every permission in the request gets the same result.
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = result;
        }
        // Granting in the shadow before the callback makes any later permission check by the app
        // agree with the answer delivered.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(permissions);
        }
        // Called directly, because the shadow does not deliver the result of a permission request
        // on its own.
        splash.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
