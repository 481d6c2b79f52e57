/*
 * Builds the shared query string for outgoing requests: login token, URL-encoded serial, user id
 * and installation id.
 */
package com.dallavan.common.log;

import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.DeviceUtils;
import com.dallavan.common.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParamsUtils {

    /***
     *  函数功能：为发送的请求添加公共的请求参数
     */
    public static String buildRequestParams() {
        String requestParams="";

        try {
            // Only sn is URL-encoded. If encoding throws, requestParams keeps its empty value. A
            // logged-in user is required, because getLoginUser() is dereferenced three times.
            requestParams="token="+ UserSession.getLoginUser().token+"&sn="+ URLEncoder.encode(UserSession.getLoginUser().sn,"utf-8")+
                    "&userId="+UserSession.getLoginUser().id+"&device="+ DeviceUtils.getInstallationId(BaseApplication.getContext());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestParams;
    }
}
