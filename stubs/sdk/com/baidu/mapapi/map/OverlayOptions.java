/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions, the kind of what is drawn over a map. The SDK
 * is not served here and a map is a renderer; written from the app's caller (order/InstructionsOfTakeActivity), not
 * from the SDK.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
