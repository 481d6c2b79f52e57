/*
 * Stand-in for the Baidu map SDK's map (com.baidu.mapapi.map.BaiduMap). The SDK is not served here and a map is a
 * renderer, so this draws nothing: it keeps the centre it is given and hands a tap on its view to the click
 * listener with that centre. Written from the app's caller
 * (order/InstructionsOfTakeActivity), not from the SDK.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private MapStatus mapStatus = new MapStatus.Builder().target(new LatLng(0, 0)).build();
    private OnMapClickListener clickListener;

    BaiduMap() {
    }

    /** The stand-in draws no tiles, so every map type looks the same. */
    public void setMapType(int mapType) {
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    /** The stand-in draws nothing over its blank map. */
    public void addOverlay(OverlayOptions options) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** A tap on the map: the listener gets the point tapped, here the map's centre. */
    void tap() {
        if (clickListener != null) {
            clickListener.onMapClick(mapStatus.target);
        }
    }
}
