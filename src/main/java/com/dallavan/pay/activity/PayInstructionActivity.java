package com.dallavan.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.common.util.PhoneCaller;
import com.dallavan.map_baidu.BaiduMapNavigator;
import com.dallavan.map_baidu.LocationHelper;

@Route(path = "/pay/PayInstructionActivity")
public class PayInstructionActivity extends WebActivity {
    private LocationHelper locationHelper;
    private BaiduMapNavigator navigator;
    private PhoneCaller dialer;

    @Override
    protected boolean shouldOverrideUrl(Uri uri) {
        // The link carries latitude, longitude and hosName as query parameters, passed on as
        // strings.
        if(uri.toString().startsWith("app://map")){
            String latitude=uri.getQueryParameter("latitude");
            String longitude=uri.getQueryParameter("longitude");
            String hosName=uri.getQueryParameter("hosName");
            navigateToHospital(latitude,longitude,hosName);
            return true;
        }else if(uri.toString().startsWith("tel://")){
            String url = uri.toString();
            String phone=url.substring(6, url.length());
            // The dialer is created on the first tel link and reused, and
            // onRequestPermissionsResult forwards results to it.
            if(dialer==null){
                dialer=new PhoneCaller(this);
            }
            dialer.setPhoneNumber(phone);
            dialer.showCallDialog();
            return true;
        }else{
            return super.shouldOverrideUrl(uri);
        }
    }

    private void navigateToHospital(String latitude,String longitude,String hosName) {
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("是否打开百度地图导航到医院？")
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // The location check runs only after the user confirms, and a failed check
                    // ends the action without navigating.
                    if (!checkLocationReady()) {
                        return;
                    }
                    if (navigator == null) {
                        navigator = new BaiduMapNavigator(mContext);
                    }
                    navigator.openNavigation(locationHelper.getLastLocation(),latitude,longitude,hosName);
                })
                .create().show();
    }

    private boolean checkLocationReady() {
        // No fix has arrived yet, so the user is asked to wait.
        if (locationHelper.getLastLocation() == null) {
            ToastUtils.showLongToast("请等待定位完成");
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // A longitude equal to Double.MIN_VALUE is treated as a failed fix, so the user is
            // offered the system location settings.
            if (locationHelper.getLastLocation().getLongitude() == Double.MIN_VALUE) {
                showGpsDialog();
                return false;
            }
        }

        return true;
    }

    private void showGpsDialog() {
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("定位失败，无法导航，是否打开GPS完成定位？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();

                    // Opens the system location source settings screen through its action string.
                    Intent gpsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    mContext.startActivity(gpsIntent);
                })
                .setNegativeButton("取消",(dialog,which)->dialog.dismiss()).create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is created once but started on every onStart with the application context,
        // and stopped again in onStop.
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
        }
        locationHelper.start(BaseApplication.getInstance());
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //处理申请到的权限
        dialer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
