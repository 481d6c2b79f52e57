/*
 * Stand-in for the Baidu map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor), which the stand-in map
 * draws nowhere. The SDK is not served here and a map is a renderer; written from the app's caller
 * (order/InstructionsOfTakeActivity), not from the SDK.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
