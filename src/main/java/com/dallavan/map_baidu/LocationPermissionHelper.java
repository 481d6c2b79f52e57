/*
 * Handles runtime location permission on API 23 and above. It asks for fine and coarse location
 * only when neither one is held, and it calls the registered listener when either is already held
 * or granted. Below API 23 the listener is called at once. The owning activity must pass its
 * permission results to onPermissionResult. The listener should be set before
 * requestLocationPermission, because a null listener is skipped without any error.
 */
package com.dallavan.map_baidu;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * @description 定位权限管理，6.0 之后的权限动态申请
 */
public class LocationPermissionHelper {

    private Activity activity;

    public LocationPermissionHelper(Activity activity){
        this.activity = activity;
    }

    //请求定位权限之后，申请成功要执行的操作
    private OnPermissionGrantedListener permissionListener;

    /**
     * @description 请求定位权限，已有权限时直接回调
     */
    public void requestLocationPermission(){
        //6.0 以上需要请求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            // Holding either permission counts as enough. The request is made only when both are
            // missing.
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)){
                //直接请求权限,就是把权限放入数组，然后直接执行请求权限就行了
                String[] permissions = {
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                };
                // 第一个参数：请求的Activity
                // 第二个参数：数组
                // 唯一标示，之后用于处理结果
                ActivityCompat.requestPermissions(activity,permissions,LOCATION_PERMISSIONS_REQUEST_CODE);
            } else {

                // 如果已经有权限了，直接进入定位操作
                if (permissionListener != null){
                    permissionListener.onPermissionGranted();
                }
            }
        } else {
            if (permissionListener != null) {
                permissionListener.onPermissionGranted();
            }
        }
    }

    /**
     * @description 判断是否获取权限
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //处理定位权限申请结果
    private static final int LOCATION_PERMISSIONS_REQUEST_CODE = 456;


    /**
     * @description 用于对请求权限结果的处理
     */
    //对应的回调
    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE){
            // At least two results are required, matching the two permissions requested, and
            // either one being granted is enough. An empty result array goes to the denial toast.
            if (grantResults.length > 1
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) ){
                if (permissionListener != null){
                    permissionListener.onPermissionGranted();
                }

            } else {
                Toast.makeText(activity, "定位权限被拒绝，您可以在系统设置中开启", Toast.LENGTH_LONG).show();
            }
        }
    }


    // -------------------- 回调监听器 ---------------------//

    public void setOnLocationPermissionGrantedListener(OnPermissionGrantedListener permissionListener){
        // Only one listener is kept. Each call replaces the previous one.
        this.permissionListener = permissionListener;
    }

    public interface OnPermissionGrantedListener {

        void onPermissionGranted();

    }
}
