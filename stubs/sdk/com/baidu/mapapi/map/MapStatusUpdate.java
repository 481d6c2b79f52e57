/*
 * Stand-in for the Baidu map SDK's status change (com.baidu.mapapi.map.MapStatusUpdate): the map status a map is to
 * take. The SDK is not served here and a map is a renderer; written from the app's caller
 * (order/InstructionsOfTakeActivity), not from the SDK.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
