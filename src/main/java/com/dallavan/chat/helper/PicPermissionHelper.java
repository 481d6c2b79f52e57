/*
 * Requests the storage-write and camera runtime permissions one after the other and notifies a
 * listener once both are granted. checkWritePermissions starts the chain; storage is always
 * settled before camera is checked. The host Activity must forward its onRequestPermissionsResult
 * here so the request codes can continue the chain. A denial at either step shows a long toast and
 * ends the chain without calling the listener.
 */
package com.dallavan.chat.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dallavan.baselib.util.ToastUtils;

/**
 * 添加项目图片权限的判断
 * 需要 write_permission,camera_permission
 */

public class PicPermissionHelper {

    private Activity mActivity;
    /**
     * Request codes tell the two permission results apart in onRequestPermissionsResult.
     */
    private static int WRITE_CODE = 1;
    private static int CAMERA_CODE = 2;
    /**
     * May be null, in which case a full grant completes silently.
     */
    public OnPicPermissionsGrantedListener mOnPicPermissionsGrantedListener;

    public interface OnPicPermissionsGrantedListener {
        void onPicPermissionsGranted();
    }

    public PicPermissionHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * If storage is already granted, moves straight on to camera; otherwise the chain resumes in
     * onRequestPermissionsResult under WRITE_CODE.
     */
    public void checkWritePermissions() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            checkCameraPermission();
        else
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_CODE);
    }

    private void checkCameraPermission() {
        if (hasPermission(Manifest.permission.CAMERA)) {
            if (mOnPicPermissionsGrantedListener != null)
                mOnPicPermissionsGrantedListener.onPicPermissionsGranted();
        } else
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, CAMERA_CODE);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each request asks for exactly one permission, so only the first result is read; an empty
     * result array, as when the dialog is interrupted, counts as a denial.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == WRITE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            } else {
                ToastUtils.showLongToast("");
            }
        }
        if (requestCode == CAMERA_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (mOnPicPermissionsGrantedListener != null)
                    mOnPicPermissionsGrantedListener.onPicPermissionsGranted();
            } else {
                ToastUtils.showLongToast("");
            }
        }
    }

    public void setOnPicPermissionsGrantedListener(OnPicPermissionsGrantedListener onPicPermissionsGrantedListener) {
        this.mOnPicPermissionsGrantedListener = onPicPermissionsGrantedListener;
    }
}
