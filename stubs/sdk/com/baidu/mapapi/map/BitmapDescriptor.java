/*
 * Stand-in for the Baidu map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor): it names the drawable a
 * marker shows. The SDK is not served here and a map is a renderer; written from the app's caller
 * (order/InstructionsOfTakeActivity), not from the SDK.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
