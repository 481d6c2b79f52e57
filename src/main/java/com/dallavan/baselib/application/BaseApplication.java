/*
 * Stores the Application in a static field during onCreate so code without a Context can reach it.
 * getInstance returns null, and getContext throws, if called before onCreate has run. The two
 * static flags are plain shared fields that any code in the process can read and write.
 */
package com.dallavan.baselib.application;

import android.app.Application;
import android.content.Context;

import com.dallavan.baselib.util.AppUtils;

/**
 * 基础 Application: 保存进程内唯一的实例, 供没有 Context 的工具类和页面使用.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * Read by PushReceiver, PayHomeActivity, CloudQueueActivity and VideoInviteActivity; set by
     * MainTabActivity while it is alive.
     */
    public static boolean isMainTabAlive;
    /**
     * True while the update checker downloads a new apk; the download threads clear it;
     * MainTabActivity reads it when it is destroyed.
     */
    public static boolean isDownloading;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Returns the application context, which lives as long as the process, unlike an
        // activity's context.
        return instance.getApplicationContext();
    }

    /**
     * versionCode of the installed package.
     */
    public int getVersionCode() {
        // Returns 0 when the package lookup fails.
        return AppUtils.getVersionCode(this);
    }
}
