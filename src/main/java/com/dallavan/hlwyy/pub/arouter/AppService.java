package com.dallavan.hlwyy.pub.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.hlwyy.pub.arouter.interceptor.RouteAuthCallback;

@Route(path = "/app/AppService")
public class AppService implements IAppService {
    private NavigationCallback routeCallback;

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public String getToken() {
        return "";
    }

    @Override
    public String getBaseUrl() {
        return "";
    }

    @Override
    public String getUserId() {
        return "http://10.0.38.49:8088/doctorphoto/";
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public NavigationCallback getProvider() {
        if (routeCallback==null){
            routeCallback=new RouteAuthCallback();
        }
        return routeCallback;
    }
}
