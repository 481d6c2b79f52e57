/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. Told the result of YSXSdk.initSDK (0 = ready).
 */
package com.chinamobile.ysx;

public interface YSXSdkInitializeListener {
    void onYSXSdkInitializeResult(int errorCode, int internalErrorCode);
}
