/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. Told each change of the meeting status.
 */
package com.chinamobile.ysx;

public interface YSXMeetingServiceListener {
    void onMeetingStatusChanged(YSXMeetingStatus status, int errorCode, int internalErrorCode);
}
