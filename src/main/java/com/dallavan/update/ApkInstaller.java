/*
 * Hands a downloaded APK to the system package installer and then ends the app's own process.
 * install builds an ACTION_VIEW intent for the file and starts it. On Android N and later the
 * intent carries a FileProvider content URI; earlier versions get a plain file URI. It then calls
 * killApp, after a one-second pause on API 26 and later, and killApp reports the kill to
 * MobclickAgent before killing the process.
 */
package com.dallavan.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.arouter.IAppService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * apk安装的工具类
 */

public class ApkInstaller {
    private static ApkInstaller instance;

    private ApkInstaller() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ApkInstaller getInstance() {
        if (instance == null) {
            instance = new ApkInstaller();
        }
        return instance;
    }

    /**
     * 安装apk
     */
    public void install(Activity activity, File file) {
        // A null file is ignored, with no intent started and no process kill.
        if (null == file) {
            return;
        }
        Uri fileUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The FileProvider authority is the string returned by IAppService's getToken with
            // ".provider" appended, so it must equal the authorities value declared for the
            // provider.
            String authority = ARouter.getInstance().navigation(IAppService.class).getToken();
            fileUri = FileProvider.getUriForFile(activity, authority + ".provider", file);//在AndroidManifest中的android:authorities值
            activity.grantUriPermission(authority, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
        if (Build.VERSION.SDK_INT >= 26) {
            new Thread(() -> {
                SystemClock.sleep(1000);
                killApp(activity);
            }).run();
        } else {
            killApp(activity);
        }

    }

    private void killApp(Activity activity) {
        // The analytics call comes first so that it runs before the process is killed.
        MobclickAgent.onKillProcess(activity);
        Process.killProcess(Process.myPid());
        if (activity != null) {
            activity.finish();
        }
    }
}
