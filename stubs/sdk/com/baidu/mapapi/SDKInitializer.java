/*
 * Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer). The Baidu map
 * SDK is not served by any registry reachable here and its map rendering is native code, so this
 * is a plain stand-in written from the app's caller (AppApplication), not from the SDK's source.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * The SDK sets up its native map engine here; the stand-in has none to set up.
     */
    public static void initialize(Context context) {
    }
}
