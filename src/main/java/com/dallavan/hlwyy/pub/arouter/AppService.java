/*
 * ARouter provider that gives shared modules app-level values read from the application Context
 * passed to init, so init must run before any getter. Going by the code, isLoggedIn reports
 * whether the app is debuggable, getToken returns the package name and getUserId returns the base
 * URL with a photo path added. The navigation callback is created once and shared.
 */
package com.dallavan.hlwyy.pub.arouter;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.arouter.interceptor.RouteAuthCallback;

@Route(path = "/app/AppService")
public class AppService implements IAppService {
    private NavigationCallback routeCallback;
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 读作网络日志开关(ApiClient)：应用可调试时打开
     */
    @Override
    public boolean isLoggedIn() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 读作应用包名(FileProvider authority 前缀、/Android/data/包名/)
     */
    @Override
    public String getToken() {
        return context.getPackageName();
    }

    /**
     * 服务器基地址：资源 app_base_url，系统属性 app.base_url 可覆盖
     */
    @Override
    public String getBaseUrl() {
        // The system property app.base_url, when set, replaces the resource value. getUserId
        // builds on this result, so with the property set to X it returns X followed by
        // "/doctorphoto/".
        return System.getProperty("app.base_url", context.getString(R.string.app_base_url));
    }

    /**
     * 读作医生照片地址
     */
    @Override
    public String getUserId() {
        return getBaseUrl() + "/doctorphoto/";
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public NavigationCallback getProvider() {
        // Created on the first call and returned to every later caller as the same instance.
        if (routeCallback==null){
            routeCallback=new RouteAuthCallback();
        }
        return routeCallback;
    }
}
