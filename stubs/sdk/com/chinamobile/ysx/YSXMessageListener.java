/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. Told messages of a joined meeting.
 */
package com.chinamobile.ysx;

public interface YSXMessageListener {
    void onCallBack(int what, String message);
}
