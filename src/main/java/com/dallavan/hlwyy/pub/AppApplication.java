/*
 * Initializes, on process start and after the base class, the routing, analytics, map, push and
 * chat SDKs in a fixed order. It releases the router when the application terminates.
 */
package com.dallavan.hlwyy.pub;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.SDKInitializer;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.AppUtils;
import com.dallavan.chat.helper.HuanXinHelper;
import com.umeng.commonsdk.UMConfigure;

/**
 * 全局上下文类
 */
public class AppApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initArouter();
        initUmeng();
        initBaiduMap();
        initJPush();
        initHuanXin2();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so this cleanup does not run on
        // real devices.
        ARouter.getInstance().destroy();
    }

    private void initArouter() {
        ARouter.init(this);
    }

    private void initUmeng() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    private void initBaiduMap() {
        SDKInitializer.initialize(this);
    }

    private void initJPush() {
        // 关闭 Debug 模式
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    private void initHuanXin2() {
        HuanXinHelper.getInstance().initHuanXin(this);
    }

    @Override
    public int getVersionCode() {
        // Delegates to AppUtils, using this application as the context.
        return AppUtils.getVersionCode(this);
    }
}
