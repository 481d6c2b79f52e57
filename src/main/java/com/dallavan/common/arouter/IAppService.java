package com.dallavan.common.arouter;

import com.alibaba.android.arouter.facade.a.b_2;
import com.alibaba.android.arouter.facade.template.c;

public interface IAppService extends c {

    boolean isLoggedIn();

    String getToken();

    /**
     * 获取服务器基地址，请求时在其后拼接 "/api/"
     */
    String getBaseUrl();

    String getUserId();

    String getAppVersion();

    b_2 getProvider();
}
