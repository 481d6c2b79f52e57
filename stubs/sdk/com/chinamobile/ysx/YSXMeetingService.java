/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. The meeting service: join, return to, leave a meeting, and its status.
 */
package com.chinamobile.ysx;

import android.content.Context;

public interface YSXMeetingService {
    void addListener(YSXMeetingServiceListener listener);

    YSXMeetingStatus getMeetingStatus();

    String getCurrentMeetingID();

    void returnToMeeting(Context context);

    void leaveCurrentMeeting(boolean end);

    int joinMeeting(Context context, String meetingId, String meetingNum, int type, String displayName, String token,
                    YSXJoinMeetingOptions options, YSXMessageListener listener);
}
