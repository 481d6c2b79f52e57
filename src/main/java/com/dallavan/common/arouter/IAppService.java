/*
 * Service contract obtained through ARouter that supplies login state, token, server base URL,
 * user ID, app version and a navigation callback.
 */
package com.dallavan.common.arouter;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.template.IProvider;

public interface IAppService extends IProvider {

    boolean isLoggedIn();

    String getToken();

    /**
     * 获取服务器基地址，请求时在其后拼接 "/api/"
     */
    String getBaseUrl();

    String getUserId();

    String getAppVersion();

    NavigationCallback getProvider();
}
