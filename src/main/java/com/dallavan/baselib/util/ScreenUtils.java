/*
 * Reads screen size and lock state from system services through the application context, and
 * briefly wakes the screen with a timed wake lock.
 */
package com.dallavan.baselib.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.dallavan.baselib.application.BaseApplication;

/**
 * 屏幕尺寸与亮屏.
 */
public class ScreenUtils {

    /**
     * How long the screen is kept on after wakeUpScreen, in milliseconds.
     */
    private static final long WAKE_TIME = 10 * 1000;

    public static int getScreenWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) BaseApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as not locked.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /**
     * Turns the screen on for a short while (needs the WAKE_LOCK permission).
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "baselib:wakeUpScreen");
        // The timeout releases the lock by itself after WAKE_TIME, so the lock is neither stored
        // nor released here; ACQUIRE_CAUSES_WAKEUP is what turns an off screen on.
        wakeLock.acquire(WAKE_TIME);
    }
}
