/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): the SDK is not served here and a fix comes
 * from a device. Written from the app's callers (map_baidu, com/baidu/location/indoor), not from the SDK. A fix that
 * failed keeps longitude (and latitude) at Double.MIN_VALUE, which is what the callers check.
 */
package com.baidu.location;

public class BDLocation {

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        latitude = other.latitude;
        longitude = other.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
