/*
 * Confirms and places a phone call from an Activity: setPhoneNumber builds the ACTION_CALL intent,
 * showCallDialog asks the user, and startCall launches it or, on API 23 and up without CALL_PHONE,
 * requests that permission with code 123. The host Activity forwards its permission results to
 * onRequestPermissionsResult, which places the call once granted. setPhoneNumber must run before
 * the dialog is confirmed, or callIntent is null.
 */
package com.dallavan.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;

public class PhoneCaller {

    private Activity activity;

    private Intent callIntent;

    private String phoneNumber;

    public PhoneCaller(Activity activity) {
        this.activity = activity;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("" + this.phoneNumber));
    }

    public void showCallDialog() {
        new MessageDialog.AlertDialogBuilder(activity)
                .setMessage("" + phoneNumber + "")
                .setNegativeButton("", (di, i) -> di.dismiss())
                .setPositiveButton("", (di, i) -> {
                    startCall();
                    di.dismiss();
                })
                .create()
                .show();
    }

    private void startCall() {
        // Below API 23 permissions are granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= 23) {
            if (hasCallPermission()) {
                activity.startActivity(callIntent);
            } else {
                // The call resumes in onRequestPermissionsResult under this same request code.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 123);
            }
        } else {
            activity.startActivity(callIntent);
        }
    }

    // 判断是否有拨打电话权限
    private boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 123) {
            // Other request codes are ignored; an empty grantResults, as when the request is
            // interrupted, counts as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                activity.startActivity(callIntent);
            } else {
                ToastUtils.showShortToast("拨打电话权限被拒绝，您可以在系统设置中开启");
            }
        }
    }
}
