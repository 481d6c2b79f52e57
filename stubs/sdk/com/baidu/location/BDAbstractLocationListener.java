/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDAbstractLocationListener), written from the
 * app's callers (map_baidu/LocationHelper): LocationClient hands each fix to it.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
