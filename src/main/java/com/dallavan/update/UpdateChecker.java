/*
 * Asks the server for the newest app version and shows either an update prompt or a message that
 * the app is current. checkUpdate sends a GET to "version" with the app code and current version
 * code, parses the body into UpdateInfoVo and stores it in updateInfo for showUpdateDialog. The
 * update prompt starts DownloadThread for forced updates and NotificationDownloadThread otherwise,
 * then sets BaseApplication's isDownloading flag. The activity must also be a BaseLoadingActivity,
 * since the loading dialog is shown and dismissed through that cast.
 */
package com.dallavan.update;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.AppUtils;
import com.dallavan.baselib.util.RegexUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.network.ApiRequest;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 更新检查类
 */
public class UpdateChecker {
    private RxAppCompatActivity activity;

    /**
     * Set by the success callback and read later by the dialog's button handlers, so it always
     * holds the latest response.
     */
    private UpdateInfoVo updateInfo;

    public UpdateChecker(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Passing false shows the already-latest dialog when there is no update; passing true keeps
     * that case silent, while a new version is always prompted.
     */
    public void checkUpdate(boolean showLatestVersionDialog) {
        new ApiRequest().setUrl("version")
                .addParam("appcode", "android_pub")
                .addParam("appversion", AppUtils.getVersionCode(activity) + "")
                .setSuccessListener((code, body, extra) -> {
                    updateInfo = JSON.parseObject(body, UpdateInfoVo.class);
                    if (updateInfo != null) {
                        // A response missing either the download URL or the description counts as
                        // no new version.
                        if (TextUtils.isEmpty(updateInfo.appurl) || TextUtils.isEmpty(updateInfo.des)) {
                            showLatestVersionDialog(showLatestVersionDialog);//没有新版本
                        } else {
                            showUpdateDialog();//有新版本
                        }
                    } else {
                        showLatestVersionDialog(showLatestVersionDialog);//没有新版本
                    }
                })
                .setFailListener((errorCode, message) -> ToastUtils.showLongToast(message))
                .setFinishListener(() -> ((BaseLoadingActivity) activity).dismissLoadingDialog())
                .get();
    }

    /**
     * 显示已是最新版本Dialog
     *
     * @param showLatestVersionDialog 为false时显示已是最新版本的Dialog
     */
    private void showLatestVersionDialog(boolean showLatestVersionDialog) {
        if (!showLatestVersionDialog) {
            String message = "当前版本:" + AppUtils.getVersionName(activity) + ",\n已是最新版,无需更新!";
            new MessageDialog.AlertDialogBuilder(activity).setMessage(message).setCancelable(true).setPositiveButton("确定", (dialog, which) -> dialog.dismiss()).create().show();
        }
    }

    /**
     * 显示更新Dialog
     */
    private void showUpdateDialog() {
        String currentVersion = AppUtils.getVersionName(activity);
        StringBuilder builder = new StringBuilder();
        builder.append("当前版本:")
                .append(currentVersion)
                .append("\n")
                .append("发现新版本:")
                .append("\n");
        // Literal backslash-n sequences in the description become real line breaks in the message.
        if (updateInfo.des != null) {
            builder.append(RegexUtils.replaceAllOccurrences(updateInfo.des, "\\n", "\n"))
                    .append("\n");
        }
        builder.append("是否更新?");
        MessageDialog.AlertDialogBuilder alertDialogBuilder = new MessageDialog.AlertDialogBuilder(activity);
        alertDialogBuilder.setMessage(builder.toString());
        alertDialogBuilder.setCancelable(false);
        // The file name contains the new version number, so a partial file from the same version
        // is resumed and other versions never mix with it.
        String apkName = "hlwyy_pub_" + updateInfo.appversion + ".apk";
        // A forced update offers only the update button on a non-cancelable dialog, and the
        // download then runs behind a blocking progress dialog.
        if (updateInfo.isForceUpdate()) {//是否强制更新
            alertDialogBuilder.setPositiveButton("更新", (d, whitch) -> {
                d.dismiss();
                ((BaseLoadingActivity) activity).showLoadingDialog();
                new DownloadThread(activity, updateInfo.appurl, apkName).start();
                BaseApplication.getInstance().isDownloading = true;
            });
        } else {
            alertDialogBuilder.setPositiveButton("更新", (d, whitch) -> {
                d.dismiss();
                ((BaseLoadingActivity) activity).showLoadingDialog();
                new NotificationDownloadThread(activity, updateInfo.appurl, apkName).start();
                BaseApplication.getInstance().isDownloading = true;
            });
            // Only the optional update has a dismiss button; it then downloads with notification
            // progress instead of a dialog.
            alertDialogBuilder.setNegativeButton("暂不更新", (d, whitch) -> d.dismiss());
        }
        // The prompt is skipped when the activity is finishing, since the response can arrive
        // after the activity closes.
        if (!activity.isFinishing()) {
            alertDialogBuilder.create().show();
        }
    }

}
