/*
 * Opens Baidu Map driving directions from the caller's current BDLocation to a destination given
 * as latitude and longitude strings. It first scans the installed packages for the Baidu Map
 * package and shows a toast instead if that package is not found.
 */
package com.dallavan.map_baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 调用百度地图，完成起点到终点的导航功能
 */
public class BaiduMapNavigator {
    /**
     * @description 导航功能的实现，步骤简介
     * 1.判断调用百度地图应用，是否安装
     * 2.导航调用
     */
    private Context context;

    public BaiduMapNavigator(Context context) {
        this.context = context;
    }

    /**
     * currentLocation must be non-null, because its coordinates are read before any check.
     */
    public void openNavigation(BDLocation currentLocation, String desLat, String desLng, String desAddress) {
        String currentLat = String.valueOf(currentLocation.getLatitude());
        String currentLng = String.valueOf(currentLocation.getLongitude());

        if (!isBaiduMapInstalled()){
            Toast.makeText(context, "没有安装百度地图客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Builds an intent URI with origin and destination latlng pairs joined by commas, and
            // inserts desAddress as given into destination_region. If parsing throws
            // URISyntaxException, the stack trace is printed and nothing is launched.
            Intent intent = Intent.parseUri("intent://map/direction?" +
                    "origin=latlng:" + currentLat + "," + currentLng + "|name:我的位置" +
                    "&destination=latlng:" + desLat + "," + desLng + "|name:目的地" +
                    "&mode=driving" +
                    "&destination_region=" + desAddress +
                    "&referer=Autohome|GasStation#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end",
                    0);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 判断是否安装了百度地图
     */
    private boolean isBaiduMapInstalled() {
        // Collects every installed package name into a list, then checks it for an exact match.
        // The cost grows with the number of installed packages.
        PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packInfos = packageManager.getInstalledPackages(0);
        List<String> apps = new ArrayList<String>();
        if (packInfos != null) {
            for (int i = 0; i < packInfos.size(); i++) {
                String packName = packInfos.get(i).packageName;
                apps.add(packName);
            }
        }
        return apps.contains("com.baidu.BaiduMap");
    }
}
