/*
 * Picks the redirect for a route that an interceptor stopped by repeating LoginInterceptor's two
 * checks in the same order. The original path and extras travel with the redirect, so the
 * destination can resume the route afterwards. Only onInterrupt does anything; the other callbacks
 * are empty.
 */
package com.dallavan.hlwyy.pub.arouter.interceptor;

import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.UserSession;
import com.dallavan.common.arouter.RoutePaths;

/**
 * Redirects an interrupted route to login or to completing the user's info.
 */
public class RouteAuthCallback implements NavigationCallback {
    @Override
    public void onInterrupt(Postcard postcard) {
        // If neither check matches, as when another interceptor stopped the route, no redirect
        // happens.
        if (RoutePaths.menuRoutes.contains(postcard.getPath())&&!UserSession.isLoggedIn()){
            // AROUTER_PATH and AROUTER_BUNDLE carry the stopped target's path and extras to the
            // login screen.
            ARouter.getInstance()
                    .build("/account/LoginActivity")
                    .withString("AROUTER_PATH",postcard.getPath())
                    .withBundle("AROUTER_BUNDLE",postcard.getExtras())
                    .navigation();
        }else if (RoutePaths.legacyMenuRoutes.contains(postcard.getPath())&&TextUtils.isEmpty(UserSession.getLoginUser().idcard)){
            // Same keys as the login branch, plus isCanModify set to true for the info-completion
            // screen.
            ARouter.getInstance().build("/family/CompleteInfoActivity")
                    .withBoolean("isCanModify",true)
                    .withBundle("AROUTER_BUNDLE", postcard.getExtras())
                    .withString("AROUTER_PATH", postcard.getPath())
                    .navigation();
        }
    }

    @Override
    public void onFound(Postcard postcard) {

    }

    @Override
    public void onLost(Postcard postcard) {

    }

    @Override
    public void onArrival(Postcard postcard) {

    }
}
