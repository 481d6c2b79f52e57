/*
 * Stand-in for the Baidu map SDK's marker (com.baidu.mapapi.map.MarkerOptions): a position and the image shown there.
 * The SDK is not served here and a map is a renderer; written from the app's caller
 * (order/InstructionsOfTakeActivity), not from the SDK.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    /**
     * This stub drops the position and the icon, while the Baidu SDK keeps them for the marker it
     * draws.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
