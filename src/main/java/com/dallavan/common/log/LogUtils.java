/*
 * Gates Log.d and Log.e behind one static level. With logLevel at Log.ERROR (6), debug needs a
 * level of 2 or less and error needs 5 or less, so neither method prints.
 */
package com.dallavan.common.log;

import android.util.Log;

public class LogUtils {
    private static int logLevel = Log.ERROR;

    public static void debug(String tag, String msg) {
            if (logLevel <= Log.VERBOSE) {
                Log.d(tag, msg);
            }
    }

    public static void error(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.e(tag, msg);
        }
    }
}
