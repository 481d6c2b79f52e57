/*
 * Ensures storage, phone-state and at least one location permission are granted before leaving the
 * splash. checkPermissions either moves straight on or shows a dialog naming the missing
 * permissions. Accepting starts a chain that asks for storage, then phone state, then location,
 * one request at a time, and skips any permission already granted. The host activity must forward
 * its results to handlePermissionResult, which continues on a grant or exits on a denial. The last
 * step opens the advertisement page when a cached ad exists, or else the main tab, and finishes
 * the activity.
 */
package com.dallavan.hlwyy.pub.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.UserSession;
import com.dallavan.hlwyy.pub.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PermissionChecker {
    /**
     * Host used for checks, requests, dialogs and finishing; its permission results must be routed
     * back to handlePermissionResult.
     */
    private Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public void checkPermissions() {
        // Fine or coarse location is enough, but storage and phone state are both required.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.READ_PHONE_STATE)
                && (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            goToMain();
        }else{
            MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(activity);
            builder.setMessage(buildTipMessage());
            builder.setPositiveButton(ResourceUtils.getString(R.string.common_open), (dialog, which) -> {
                dialog.dismiss();
                requestStoragePermission();
            });
            builder.setNegativeButton(ResourceUtils.getString(R.string.common_refuse), (dialog, which) -> {
                dialog.dismiss();
                exitApp();
            });
            // Not cancelable, so the user must choose open or refuse.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Starts from a general message and replaces it when one of six combinations matches; the
     * combinations exclude each other. For example, storage missing with phone and coarse location
     * granted gives the sdcard message. When all three are missing, no branch matches and the
     * general message stays.
     */
    private String buildTipMessage() {
        String msg = ResourceUtils.getString(R.string.app_please_open_permission);
        if(!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.READ_PHONE_STATE)
                && (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))){
            msg = ResourceUtils.getString(R.string.app_please_open_sdcard_permission);
        }
        if(!hasPermission(Manifest.permission.READ_PHONE_STATE)
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))){
            msg = ResourceUtils.getString(R.string.app_please_open_phone_permission);
        }
        if(hasPermission(Manifest.permission.READ_PHONE_STATE)
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))){
            msg = ResourceUtils.getString(R.string.app_please_open_location_permission);
        }
        if(!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !hasPermission(Manifest.permission.READ_PHONE_STATE)
                && (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))){
            msg = ResourceUtils.getString(R.string.app_please_open_sdcard_and_phone_permission);
        }
        if(hasPermission(Manifest.permission.READ_PHONE_STATE)
                && !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))){
            msg = ResourceUtils.getString(R.string.app_please_open_sdcard_and_location_permission);
        }
        if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !hasPermission(Manifest.permission.READ_PHONE_STATE)
                && (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))){
            msg = ResourceUtils.getString(R.string.app_please_open_phone_and_location_permission);
        }
        return msg;
    }

    private void requestStoragePermission() {
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Request code 1; a grant sends handlePermissionResult on to the phone step.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1
            );
        }else{
            requestPhonePermission();
        }
    }

    private void requestPhonePermission() {
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            // Request code 2; a grant moves on to location.
            ActivityCompat.requestPermissions(activity, new String[] {
                    Manifest.permission.READ_PHONE_STATE
            }, 2);
        }else{
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Both location permissions go in one request with code 3, so the result array has two
            // entries.
            ActivityCompat.requestPermissions(activity, new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, 3);
        }else{
            goToMain();
        }
    }

    private boolean hasPermission(String permission) {
        // Reads the current grant state on each call; nothing is cached.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void goToMain() {
        // 已缓存开屏广告时先进广告页，广告页倒计时后再进首页
        boolean hasAd = !TextUtils.isEmpty(SpHelper.getInstance().getString("advertisementUrl", null))
                && new File(UserSession.getAdvertisementFilePath()).exists();
        ARouter
                .getInstance()
                .build(hasAd ? "/advertisement/AdvertisementActivity" : "/app/MainTabActivity")
                .navigation();
        // The splash is finished after navigating so that back does not return to it.
        activity.finish();
    }

    private void exitApp() {
        // Notifies the analytics SDK before finishing the activity.
        MobclickAgent.onKillProcess(activity);
        activity.finish();
    }

    // request codes: 1 storage, 2 phone state, 3 location
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 1) {
            // An empty result array, which Android delivers when a request is interrupted, is
            // treated as a denial, and any denial shows a toast and exits.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                requestPhonePermission();
            } else {
                ToastUtils.showLongToast(ResourceUtils.getString(R.string.app_please_open_sdcard_permission_in_setting));
                exitApp();
            }
        }
        if(requestCode == 2){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            }else {
                ToastUtils.showLongToast(ResourceUtils.getString(R.string.app_please_open_phone_permission_in_setting));
                exitApp();
            }
        }
        if(requestCode == 3){
            // Two results are expected for code 3; a grant of either fine or coarse location is
            // enough.
            if(grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                goToMain();
            }else {
                ToastUtils.showLongToast(ResourceUtils.getString(R.string.app_please_open_location_permission_in_setting));
                exitApp();
            }
        }
    }
}
