/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient): the SDK is not served here and a
 * fix comes from a device. Written from the app's caller (map_baidu/BaiduLocationClient), not from the SDK. It hands on
 * to the platform's LocationManager: start() reports, once, the last fix of the GPS (when the option allows it) or
 * network provider, that is the fix the device, an emulator or a test gives; without one (or without the location
 * permission) it reports a failed fix (longitude Double.MIN_VALUE).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        BDLocation fix = new BDLocation();
        Location last = lastKnown();
        if (last != null) {
            fix.setLatitude(last.getLatitude());
            fix.setLongitude(last.getLongitude());
        }
        // In this stub, listeners get the fix inside start() on the caller's thread, so a listener
        // registered after start() gets none. The Baidu SDK delivers fixes later, from its
        // location service.
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }

    public void stop() {
        started = false;
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException noPermissionOrProvider) {
            return null;
        }
    }
}
