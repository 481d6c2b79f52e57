/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption), written from the app's
 * caller (map_baidu/BaiduLocationClient). The stand-in's LocationClient takes the platform's fix, so of these settings
 * it reads only whether GPS may be used; the others tune the SDK's own locating and are taken and left.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * Only Hight_Accuracy is declared here, while the Baidu SDK's enum also has Battery_Saving
         * and Device_Sensors.
         */
        Hight_Accuracy
    }

    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAltitude(boolean need) {
    }
}
