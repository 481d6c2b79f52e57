/*
 * Looks up the framework dimension by name through Resources.getSystem, so it needs no Context. It
 * returns 0 when the dimension does not exist.
 */
package com.dallavan.baselib.util;

import android.content.res.Resources;

/**
 * 系统栏尺寸.
 */
public class BarUtils {

    /**
     * Height of the status bar in pixels, from the framework's status_bar_height dimension.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
