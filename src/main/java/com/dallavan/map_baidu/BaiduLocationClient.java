/*
 * Wraps a single Baidu LocationClient whose options are built once and applied in the constructor,
 * before any start. Listener registration passes straight through to the client. startClient and
 * stopClient both synchronize on one lock and check isStarted, so repeated starts do not restart
 * the client and repeated stops do nothing.
 */
package com.dallavan.map_baidu;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * @description 百度地图定位客户端：创建 locationClient , 对locationClient 进行管理
 */
public class BaiduLocationClient {

    //定位客户端
    private LocationClient client;
    /**
     * Only startClient and stopClient synchronize on this lock. Listener registration is not
     * guarded.
     */
    private final Object lock = new Object();
    private LocationClientOption clientOption;

    public BaiduLocationClient(Context context) {
        client = new LocationClient(context);
        client.setLocOption(buildOption());
    }

    /**
     * @description 注册客户端的定位监听器
     */
    public void registerListener(BDAbstractLocationListener locationListener) {
        client.registerLocationListener(locationListener);
    }

    /**
     * @description 注销客户端的定位监听器
     */
    public void unregisterListener(BDAbstractLocationListener locationListener) {
        client.unRegisterLocationListener(locationListener);
    }

    /**
     * @description 创建客户端的option实体类
     */
    private LocationClientOption buildOption(){
        // The options object is created on the first call and the same instance is returned after
        // that. The constructor is the only caller.
        if(clientOption == null){
            clientOption = new LocationClientOption();
            //高精度定位,可使用 GPS 定位
            clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            clientOption.setCoorType("");
            //当定位间隔小于1s的时候，按照单次定位结果去做
            clientOption.setScanSpan(0);
            clientOption.setOpenGps(true);//可选，设置是否使用gps，默认false
            clientOption.setIsNeedAddress(false);//可选，是否需要地址信息，默认为不需要，即参数为false
            clientOption.setIsNeedLocationDescribe(false);//可选，是否需要地址描述
            clientOption.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
            clientOption.setLocationNotify(false);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
            clientOption.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
            // This overrides the earlier setIsNeedLocationDescribe(false), so location
            // descriptions are requested, together with a POI list.
            clientOption.setIsNeedLocationDescribe(true);
            clientOption.setIsNeedLocationPoiList(true);
            clientOption.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集，即参数为false
            clientOption.setIsNeedAltitude(false);//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        }
        return clientOption;
    }


    /**
     * @description 启动定位客户端
     */
    public void startClient(){
        synchronized(lock){
            // Starting is skipped when the client is already running, so overlapping callers start
            // it at most once.
            if (client != null && !client.isStarted()){
                client.start();
            }
        }
    }


    /**
     * @description 停止客户端
     */
    public void stopClient(){
        synchronized(lock){
            // Stopping is done only when the client reports it is started.
            if(client != null && client.isStarted()){
                client.stop();
            }
        }
    }
}
