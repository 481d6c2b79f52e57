/*
 * Stand-in for the Baidu map SDK's map status (com.baidu.mapapi.map.MapStatus): the centre a map shows (the stand-in draws
 * no tiles, so it keeps no zoom). The SDK is not served here and a map is a renderer; written from the app's caller
 * (order/InstructionsOfTakeActivity), not from the SDK.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;

    private MapStatus(LatLng target) {
        this.target = target;
    }

    public static final class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** The stand-in draws no tiles, so it has no zoom to keep. */
        public Builder zoom(float zoom) {
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target);
        }
    }
}
