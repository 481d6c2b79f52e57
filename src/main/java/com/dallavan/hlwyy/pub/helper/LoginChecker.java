/*
 * Static gates that return true when the user may continue. Otherwise they show a toast, open the
 * login or info-completion screen and return false.
 */
package com.dallavan.hlwyy.pub.helper;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.UserSession;

public class LoginChecker {
    public static boolean checkLogin() {
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showLongToast("");
            ARouter.getInstance()
                    .build("/account/LoginActivity")
                    .navigation();
            return false;
        }

        return true;
    }

    public static boolean checkInfoComplete() {
        // Assumes a logged-in user; a null or empty idcard counts as incomplete.
        if(TextUtils.isEmpty(UserSession.getLoginUser().idcard)){
            ToastUtils.showLongToast("");
            ARouter.getInstance()
                    .build("/family/CompleteInfoActivity")
                    .withBoolean("isCanModify",true)
                    .navigation();
            return false;
        }
        return true;
    }

    public static boolean checkLoginAndInfo(){
        // Short-circuits, so the info check and its getLoginUser call run only after login passes.
        return checkLogin() && checkInfoComplete();
    }
}
