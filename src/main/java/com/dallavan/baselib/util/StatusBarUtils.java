/*
 * Switches the status-bar icon colour by setting or clearing the light-status-bar system UI flag;
 * below Android 6.0 both calls do nothing.
 */
package com.dallavan.baselib.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 状态栏图标深色/浅色切换 (Android 6.0 及以上).
 */
public class StatusBarUtils {

    /**
     * Dark status-bar icons, readable on a light bar.
     */
    public static void enableStatusBarDarkMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // OR keeps every other system UI flag already set.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Light (default) status-bar icons, readable on a dark or coloured bar.
     */
    public static void disableStatusBarDarkMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // AND with the complement clears only this flag and leaves the rest.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
