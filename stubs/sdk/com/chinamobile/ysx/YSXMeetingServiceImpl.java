/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. A meeting is a video service
 * run by other machines: this plain stand-in renders and sends nothing. It reports what it was asked (logged, and
 * kept in requests) and keeps the status a real service would: joining a meeting (a meeting number is needed) puts
 * it in the meeting, leaving passes through disconnecting back to idle; listeners are told each change.
 */
package com.chinamobile.ysx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YSXMeetingServiceImpl implements YSXMeetingService {

    /** What the app asked, oldest first, e.g. "join m-1 8801234567 张伟 token-1", "return m-1", "leave m-1". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<YSXMeetingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private YSXMeetingStatus status = YSXMeetingStatus.MEETING_STATUS_IDLE;
    private String meetingId;

    public YSXMeetingServiceImpl(YSXSdk sdk) {
    }

    @Override
    public void addListener(YSXMeetingServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public YSXMeetingStatus getMeetingStatus() {
        return status;
    }

    @Override
    public String getCurrentMeetingID() {
        return meetingId;
    }

    @Override
    public void returnToMeeting(Context context) {
        report("return " + meetingId);
    }

    @Override
    public void leaveCurrentMeeting(boolean end) {
        report("leave " + meetingId);
        setStatus(YSXMeetingStatus.MEETING_STATUS_DISCONNECTING);
        meetingId = null;
        setStatus(YSXMeetingStatus.MEETING_STATUS_IDLE);
    }

    /** 0 when joined; 1 without a meeting number; 2 while already in a meeting. */
    @Override
    public int joinMeeting(Context context, String meetingId, String meetingNum, int type, String displayName,
                           String token, YSXJoinMeetingOptions options, YSXMessageListener listener) {
        report("join " + meetingId + " " + meetingNum + " " + displayName + " " + token);
        if (status != YSXMeetingStatus.MEETING_STATUS_IDLE) {
            return 2;
        }
        if (TextUtils.isEmpty(meetingNum)) {
            return 1;
        }
        this.meetingId = meetingId;
        setStatus(YSXMeetingStatus.MEETING_STATUS_INMEETING);
        return 0;
    }

    private void report(String request) {
        Log.i("YSXMeetingService", request);
        requests.add(request);
    }

    private void setStatus(YSXMeetingStatus status) {
        this.status = status;
        for (YSXMeetingServiceListener listener : listeners) {
            listener.onMeetingStatusChanged(status, 0, 0);
        }
    }
}
