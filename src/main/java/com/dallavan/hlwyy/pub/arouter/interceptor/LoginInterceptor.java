/*
 * Global ARouter interceptor that stops navigation to guarded paths. Paths in menuRoutes need a
 * logged-in session, and paths in legacyMenuRoutes need the logged-in user to have a non-empty
 * idcard. A stopped route is interrupted with a null exception, and RouteAuthCallback repeats the
 * same two checks to choose between the login and info-completion screens.
 */
package com.dallavan.hlwyy.pub.arouter.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.dallavan.common.UserSession;
import com.dallavan.common.arouter.RoutePaths;

/**
 *========================================================
 *<P>描        述：登录拦截器
 *========================================================
 */

@Interceptor(name = "login", priority = 3)
public class LoginInterceptor implements IInterceptor {

    /**
     * Stored by init but not read by process.
     */
    private Context context;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // Login is checked first, so when a path is in both lists and no one is logged in, the
        // route is stopped for login before getLoginUser is read.
        if (RoutePaths.menuRoutes.contains(postcard.getPath())&&!UserSession.isLoggedIn()){
            // Interrupting ends this navigation; the caller's NavigationCallback, when one was
            // given, receives onInterrupt.
            callback.onInterrupt(null);
        }else if (RoutePaths.legacyMenuRoutes.contains(postcard.getPath())&&TextUtils.isEmpty(UserSession.getLoginUser().idcard)){
            callback.onInterrupt(null);
        }else {
            callback.onContinue(postcard);
        }
    }

    @Override
    public void init(Context context) {
        this.context=context;
    }
}
