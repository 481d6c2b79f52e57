/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. Told the result of a login.
 */
package com.chinamobile.ysx.auther;

public interface YSXLoginResultListener {
    void onLoginResult(LoginResult loginResult);
}
