package com.dallavan.hosp.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.util.PhoneCaller;
import com.dallavan.map_baidu.BaiduMapNavigator;
import com.dallavan.map_baidu.LocationHelper;

/**
 * 医院简介页面
 */
@Route(path = "/hosp/HospIntroduceActivity")
public class HospIntroduceActivity extends WebActivity {
    /**
     * The dialer and navigator are created on first use and then reused; the location helper is
     * created in onStart.
     */
    private PhoneCaller phoneDialer;
    private BaiduMapNavigator navigator;
    private LocationHelper locationClient;

    @Override
    protected boolean shouldOverrideUrl(Uri uri) {
        // Query parameters that are missing come back as null from Uri.getQueryParameter and are
        // copied into the value objects as they are.
        if (uri.toString().startsWith("app://doctor")) {
            String doctorCode = uri.getQueryParameter("doctorCode");
            String doctorName = uri.getQueryParameter("doctorName");
            String departmentCode = uri.getQueryParameter("departmentCode");
            String departmentName = uri.getQueryParameter("departmentName");

            DocVo docVo = new DocVo();
            docVo.doctorCode = doctorCode;
            docVo.doctorName = doctorName;
            DeptVo deptVo = new DeptVo();
            deptVo.departmentCode = departmentCode;
            deptVo.departmentName = departmentName;
            ARouter.getInstance()
                    .build("/appoint/DocHomeActivity")
                    .withParcelable("docVo", docVo)
                    .withParcelable("deptVo", deptVo)
                    .navigation();

            return true;
        } else if (uri.toString().startsWith("app://map")) {
            String latitude = uri.getQueryParameter("latitude");
            String longitude = uri.getQueryParameter("longitude");
            String title = uri.getQueryParameter("title");
            navigateToHospital(latitude, longitude, title);
            return true;
        } else if (uri.toString().startsWith("tel://")) {
            String data = uri.toString();
            String phoneNumber = data.substring(6, data.length());
            if (phoneDialer == null) {
                phoneDialer = new PhoneCaller(this);
            }
            phoneDialer.setPhoneNumber(phoneNumber);
            phoneDialer.showCallDialog();
            return true;
        }
        // Links of any other scheme fall back to the base web view handling.
        return super.shouldOverrideUrl(uri);
    }

    private void navigateToHospital(String latitude, String longitude, String title) {
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("是否打开百度地图导航到医院？")
                .setNegativeButton("取消", (dialog, which) -> dialog
                        .dismiss()).setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
            // Checked only after the user confirms, so the toast or GPS dialog shows up in
            // response to that choice.
            if (!isLocationReady()) {
                return;
            }
            if (navigator == null) {
                navigator = new BaiduMapNavigator(mContext);
            }
            navigator.openNavigation(locationClient.getLastLocation(), latitude, longitude, title);
        }).create().show();
    }

    private boolean isLocationReady() {
        // A null last location means no fix has arrived yet, so the user is told to wait.
        if (locationClient.getLastLocation() == null) {
            ToastUtils.showLongToast("请等待定位完成");
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
            return false;
        } else if (locationClient.getLastLocation().getLongitude() == Double.MIN_VALUE) {
            showGpsDialog();
            return false;
        }
        return true;
    }

    private void showGpsDialog() {
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("定位失败，无法导航，是否打开GPS完成定位？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // Opens the system location source settings so the user can turn on
                    // positioning.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(intent);
                }).setNegativeButton("取消", (dialog, which) -> dialog
                .dismiss()).create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is created once but restarted on every onStart and stopped in onStop, so a
        // fix is only gathered while the page is visible.
        if (locationClient == null) {
            locationClient = new LocationHelper();
        }
        locationClient.start(BaseApplication.getInstance());
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationClient.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to PhoneCaller so it can act on the answer.
        phoneDialer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
