/*
 * Stand-in for the Baidu map SDK's point of interest (com.baidu.mapapi.map.MapPoi). The SDK is not served here and a
 * map is a renderer that shows no points of interest, so none is ever handed out; written from the app's caller
 * (order/InstructionsOfTakeActivity), not from the SDK.
 */
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
