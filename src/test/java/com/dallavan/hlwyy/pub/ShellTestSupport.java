package com.dallavan.hlwyy.pub;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.testing.TestApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the shell's tests share: starting screens the way the app does, and watching toasts, dialogs and events. */
public final class ShellTestSupport {

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private ShellTestSupport() {
    }

    /** Waits for the next screen started (ARouter starts arrive through the main looper). */
    public static Intent awaitStartedActivity() throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        TestApi.await(() -> {
            if (started.get() == null) {
                started.set(nextScreen());
            }
            return started.get() != null;
        });
        return started.get();
    }

    /** The next screen started so far, or null; the system's permission prompts are passed over. */
    public static Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** The started intent, checked to be for type, brought up to resumed. */
    public static <T extends Activity> T launch(Intent intent, Class<T> type) {
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        List<ActivityController<T>> screen = new ArrayList<>();
        // on a device the first frame, which builds the options menu, comes before the screen's first answers
        TestApi.holdingAnswers(() -> {
            screen.add(Robolectric.buildActivity(type, intent).setup());
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        });
        SCREENS.add(screen.get(0));
        return screen.get(0).get();
    }

    /**
     * Closes the screens launch brought up, newest first: they leave the static EventBus and
     * BaseApplication.isMainTabAlive (main screen alive) as the app's own lifecycle does. Call in @After.
     */
    public static void closeScreens() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = SCREENS.remove(i);
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** The launched screen rebuilt from its saved state, as when the system ended it in the background. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> screen : SCREENS) {
            if (screen.get() == activity) {
                return (T) screen.recreate().get();
            }
        }
        throw new AssertionError("not launched: " + activity);
    }

    /** Opens a screen by its route, as the app's callers do. */
    public static <T extends Activity> T startRoute(String path, Class<T> type) throws InterruptedException {
        ARouter.getInstance().build(path).navigation();
        return launch(awaitStartedActivity(), type);
    }

    public static void awaitToast(String text) throws InterruptedException {
        TestApi.await(() -> ShadowToast.showedToast(text));
    }

    /** The latest dialog, once it shows. */
    public static Dialog awaitDialog() throws InterruptedException {
        TestApi.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The showing MessageDialog whose positive button reads positiveText, once there is one. */
    public static Dialog awaitDialog(String positiveText) throws InterruptedException {
        return awaitDialogWith(com.dallavan.baselib.R.id.base_positive_tv, positiveText);
    }

    /** The showing MessageDialog whose message reads text (not another dialog shown meanwhile), once there is one. */
    public static Dialog awaitDialogSaying(String text) throws InterruptedException {
        return awaitDialogWith(com.dallavan.baselib.R.id.base_message_tv, text);
    }

    private static Dialog awaitDialogWith(int textId, String text) throws InterruptedException {
        AtomicReference<Dialog> found = new AtomicReference<>();
        TestApi.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView view = dialog.findViewById(textId);
                if (dialog.isShowing() && view != null && text.contentEquals(view.getText())) {
                    found.set(dialog);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.dallavan.baselib.R.id.base_message_tv)).getText().toString();
    }

    /** Taps a button of a MessageDialog. */
    public static void tap(Dialog dialog, boolean positive) {
        dialog.findViewById(positive ? com.dallavan.baselib.R.id.base_positive_tv
                : com.dallavan.baselib.R.id.base_negative_tv).performClick();
    }

    /** The phone with location allowed and a fix, and the Baidu map app installed. */
    public static void locatedWithTheMapApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        PackageInfo mapApp = new PackageInfo();
        mapApp.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(mapApp);
    }

    /** Records the names of the events posted on EventBus while registered. */
    public static class Events {
        public final List<String> names = new CopyOnWriteArrayList<>();

        public Events register() {
            EventBus.getDefault().register(this);
            return this;
        }

        public void unregister() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Subscribe
        public void onEvent(Event event) {
            names.add(event.name);
        }
    }
}
