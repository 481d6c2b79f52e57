/*
 * Keeps the most recent location delivered to its listener by a BaiduLocationClient that is
 * created on the first start. start registers the listener and starts the client, and stop
 * unregisters it and stops the client. getLastLocation returns the latest fix, or null if none has
 * arrived yet.
 */
package com.dallavan.map_baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * 定位工具，辅助完成定位功能
 *
 * @description 1. 封装了定位客户端和定位监听器的操作
 *              2. 提供了方法，返回最近一次的定位结果
 */
public class LocationHelper {

    //定位客户端
    private BaiduLocationClient locationClient;
    private BDLocation lastLocation;
    /**
     * Stores every non-null location, including ones whose longitude equals Double.MIN_VALUE. That
     * comparison only chooses the log level.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                lastLocation = bdLocation;

                if(lastLocation.getLongitude() != Double.MIN_VALUE){
                    Log.d("TAG","");
                }else{
                    Log.e("TAG", "");
                }
            }
        }
    };


    /**
     * @description 定位的方法
     */
    public void start(Context context){
        // The client is created once. Later calls reuse it and ignore the context they pass.
        if(locationClient == null){
            locationClient = new BaiduLocationClient(context);
        }
        //给客户端注册监听器
        locationClient.registerListener(locationListener);
        //启动客户端
        locationClient.startClient();
    }

    /**
     * @description 关闭定位客户端
     */
    public void stop(){
        // Calling stop before start does nothing. lastLocation is kept after stopping.
        if(locationClient != null){
            locationClient.unregisterListener(locationListener);
            locationClient.stopClient();
        }
    }


    /**
     * @description 返回上次定位结果
     */
    public BDLocation getLastLocation(){
        return lastLocation;
    }

}
