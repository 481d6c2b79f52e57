/*
 * Reads dimensions and strings through BaseApplication.getContext, so callers need no Context of
 * their own.
 */
package com.dallavan.baselib.util;

import com.dallavan.baselib.application.BaseApplication;

/**
 * 读取资源(不需要传 Context).
 */
public class ResourceUtils {

    /**
     * Dimension in whole pixels, rounded to at least 1px for a non-zero value.
     */
    public static int getDimensionPixels(int dimenRes) {
        // A 1.5px dimension gives 2 here and 1 from getDimensionOffset.
        return BaseApplication.getContext().getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * Dimension in pixels, truncated (used as a text size or offset).
     */
    public static int getDimensionOffset(int dimenRes) {
        return BaseApplication.getContext().getResources().getDimensionPixelOffset(dimenRes);
    }

    public static String getString(int stringRes) {
        return BaseApplication.getContext().getString(stringRes);
    }
}
