/*
 * Requests storage, camera and microphone permissions strictly one after another and calls the
 * listener only when all three are granted. Each check either moves on to the next permission or
 * requests the missing one with its own code. The activity must pass its
 * onRequestPermissionsResult here: a grant resumes the chain at the next step, and a denial shows
 * a toast and stops it. Set the listener before checkChatPermissions, because a chain that is
 * already fully granted fires it synchronously.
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
 * 咨询权限校验帮助类
 */
public class ChatPermissionHelper {

    /**
     * These codes tell onRequestPermissionsResult which step to resume; results with any other
     * code are ignored.
     */
    private static int WRITE_CODE = 1;
    private static int CAMERA_CODE = 2;
    private static int RECORD_AUDIO_CODE = 3;
    private Activity mActivity;

    public ChatPermissionHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 校验所有咨询相关权限
     */
    public void checkChatPermissions() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            checkCameraPermission();
        } else {
            // Only one permission is requested at a time; the chain continues in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_CODE);
        }

    }

    /**
     * 校验摄像头权限
     */
    private void checkCameraPermission() {
        if (hasPermission(Manifest.permission.CAMERA)) {
            checkRecordAudioPermission();
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, CAMERA_CODE);
        }
    }

    /**
     * 校验录音权限
     */
    private void checkRecordAudioPermission() {
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
            if (mOnAllPermissionsGrantedListener != null) {
                mOnAllPermissionsGrantedListener.onAllPermissionsGranted();
            }
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_CODE);
        }
    }

    private boolean hasPermission(String permission) {
        boolean b = ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        return b;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == WRITE_CODE) {
            // An empty grantResults, as happens when the request is interrupted, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            } else {
                ToastUtils.showLongToast("");
            }
        }
        if (requestCode == CAMERA_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkRecordAudioPermission();
            } else {
                ToastUtils.showLongToast("");
            }
        }
        if (requestCode == RECORD_AUDIO_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mOnAllPermissionsGrantedListener != null) {
                    mOnAllPermissionsGrantedListener.onAllPermissionsGranted();
                }
            } else {
                ToastUtils.showLongToast("");
            }
        }
    }

    /**
     * Public and also settable through the fluent setter, which returns this so
     * checkChatPermissions can be chained after it.
     */
    public OnAllPermissionsGrantedListener mOnAllPermissionsGrantedListener;

    /**
     * 所有权限校验通过后回调
     */
    public interface OnAllPermissionsGrantedListener {
        void onAllPermissionsGranted();
    }

    public ChatPermissionHelper setOnAllPermissionsGrantedListener(OnAllPermissionsGrantedListener onAllPermissionsGrantedListener) {
        mOnAllPermissionsGrantedListener = onAllPermissionsGrantedListener;
        return this;
    }
}
