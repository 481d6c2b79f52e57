/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory. The SDK is not served here and a map
 * is a renderer; written from the app's caller (order/InstructionsOfTakeActivity), not from the SDK.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // This stub ignores the resource id, while the Baidu SDK loads that image into the
        // descriptor.
        return new BitmapDescriptor();
    }
}
