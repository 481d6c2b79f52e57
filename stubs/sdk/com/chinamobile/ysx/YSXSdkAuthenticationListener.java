/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. Told the meeting platform's login and logout results.
 */
package com.chinamobile.ysx;

public interface YSXSdkAuthenticationListener {
    void onYsxSDKLoginResult(long result);

    void onYsxSDKLogoutResult(long result);

    void onYsxIdentityExpired();
}
