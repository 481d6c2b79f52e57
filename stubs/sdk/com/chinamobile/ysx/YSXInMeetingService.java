/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. YSXSdk hands it out; the app calls none of its members.
 */
package com.chinamobile.ysx;

public interface YSXInMeetingService {
}
