/*
 * Stand-in for the Hyphenate (EaseMob) chat SDK 3.x. The served SDK is Android-native code that
 * cannot load on a JVM, so the chat work is done in-process: login keeps the current user,
 * conversations are held in memory, sending puts the message into its conversation and tells the
 * message listeners. Written from the app's callers, not from the SDK's source.
 */
package com.hyphenate.util;

import android.util.Log;

/**
 * The SDK's log: debug lines are written only while the client is in debug mode
 * (EMClient.setDebugMode).
 */
public class EMLog {
    public static boolean debugMode;

    /**
     * Only d here; the SDK's EMLog also has i, w, e.
     */
    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }
}
