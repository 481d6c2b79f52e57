/*
 * Runs the app from its launcher intent. LoadingActivity is built with the location, phone state
 * and storage permissions already granted, and the main looper is run past the splash delay. The
 * splash must then finish and start MainTabActivity. That intent is built into MainTabActivity to
 * check that its fragments are attached.
 */
package com.dallavan.hlwyy.pub;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dallavan.hlwyy.pub.activity.LoadingActivity;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.testing.TestApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher activity, splash, permissions, main tabs. README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApi.restart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherGoesThroughSplashToMainTabs() throws Exception {
        // Granted before launch so the splash proceeds without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        // The printed lines show which activities a run went through.
        System.out.println("started " + launcher.getComponent().getClassName());

        // Moves the main looper 1600 ms ahead so the splash's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The start may come after the looper work, so the test polls; peek leaves the intent
        // queued for getNextStartedActivity below.
        TestApi.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        System.out.println("reached " + main.getClass().getName());
        // Once set up, the tab activity has at least three fragments attached.
        assertTrue(main.getSupportFragmentManager().getFragments().size() >= 3);
    }
}
