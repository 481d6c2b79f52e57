/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.TextureMapView). The SDK is not served here and a
 * map is a renderer, so the view is a plain frame holding one blank surface; its BaiduMap keeps what it is given and
 * a tap on the surface reaches the map's click listener. Written from the app's caller
 * (order/InstructionsOfTakeActivity, order_item_hosp_address.xml), not from the SDK.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View surface = new View(context);
        surface.setOnClickListener(v -> map.tap());
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in has no zoom controls to show or hide. */
    public void showZoomControls(boolean show) {
    }

    public void onDestroy() {
        // This stub only removes the blank surface, so later taps reach no listener; the Baidu SDK
        // frees its map engine here.
        removeAllViews();
    }
}
