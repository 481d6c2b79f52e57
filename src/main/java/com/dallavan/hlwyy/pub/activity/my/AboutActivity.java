/*
 * Shows the app version and a contact phone number, lets the user call that number after
 * confirming in a dialog, and opens the user service agreement in the common web page route. A tap
 * on the phone text builds a call intent, stores it in a field and then shows the confirmation
 * dialog. Confirming runs callPhone, which either starts the call or, on API 23 and above without
 * permission, asks for CALL_PHONE under request code 123. onRequestPermissionsResult then starts
 * the same stored intent once the grant arrives, so the intent must be set by a phone tap before
 * either path can use it.
 */
package com.dallavan.hlwyy.pub.activity.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.baselib.util.AppUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.hlwyy.pub.R;

/**
 *========================================================
 *<P>描        述：关于页
 *========================================================
 */
@Route(path = "/app/AboutActivity")
public class AboutActivity extends BaseActivity {

    /**
     * Kept as a field because setupListeners attaches the click handler to it after initViews has
     * found it.
     */
    private TextView phoneTv;
    /**
     * Holds the intent from the most recent phone tap; callPhone and onRequestPermissionsResult
     * both read it.
     */
    private Intent callIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_about);
        // initViews must run before setupListeners, since the click binding uses phoneTv, which is
        // null until initViews assigns it.
        initViews();
        setupListeners();
    }

    private void initViews(){
        initToolbar("");
        TextView versionTv = findViewById(R.id.version_tv);
        versionTv.setText(AppUtils.getVersionName(mContext));
        TextView zoneNumberTv = findViewById(R.id.zone_number_tv);
        phoneTv = findViewById(R.id.phone_01_tv);

        zoneNumberTv.setText(R.string.zone_number);
        phoneTv.setText(R.string.phone_number_01);
    }

    private void setupListeners(){
        RxViewUtils.throttledClicks(phoneTv, unused -> {
            // The intent joins the zone and phone resources with no separator, while the dialog
            // text joins the same two strings with a hyphen.
            callIntent = new Intent(Intent.ACTION_CALL,Uri.parse(""+getString(R.string.zone_number)+getString(R.string.phone_number_01)));
            showCallConfirm(getString(R.string.zone_number)+"-"+getString(R.string.phone_number_01));
        });
        RxViewUtils.throttledClicks(findViewById(R.id.protocol_tv), unused -> ARouter.getInstance().build("/common/WebActivity")
                .withString("title","用户服务协议")
                .withString("url",ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/static/privacy/privacy.html")
                .greenChannel()
                .navigation());
    }

    /**
     * 显示确认是否打电话确认框
     *
     * @param result
     */
    private void showCallConfirm(String result) {
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("" + result + "")
                .setNegativeButton("", (dialogInterface, j) -> dialogInterface.dismiss())
                .setPositiveButton("", (dialog, which) -> {
                    callPhone();
                    dialog.dismiss();
                })
                .create().show();
    }

    /**
     * 打电话
     */
    private void callPhone() {
        // Below API 23 the permission is granted at install time, so no runtime request is made.
        if(Build.VERSION.SDK_INT>=23){//6.0动态申请权限
            if(hasPermission(Manifest.permission.CALL_PHONE)){//有权限
                startActivity(callIntent);//call up directly
            }else{
                // Request code 123 must match the check in onRequestPermissionsResult, or the
                // grant result is never turned into a call.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},123);//申请权限
            }
        }else{
            startActivity(callIntent);//call up directly
        }
    }

    private boolean hasPermission(String per){
        return ContextCompat.checkSelfPermission(mContext,per)== PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==123){
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading index 0. Only one permission was requested, so index 0 is CALL_PHONE.
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){//同意权限
                startActivity(callIntent);
            }else{//拒绝权限
                ToastUtils.showShortToast("拨打电话权限被拒绝，您可以在系统设置中开启");
            }
        }
    }
}
