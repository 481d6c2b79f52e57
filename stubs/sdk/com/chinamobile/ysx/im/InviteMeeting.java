/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. A meeting invitation of an IM message (YSXSdk.parseInviteMeetingInfo).
 */
package com.chinamobile.ysx.im;

public class InviteMeeting {
    private int action;
    private String ids;
    private String meetingId;
    private long meetingNo;
    private int meetingType;
    private String startTime;
    private String topic;
    private String sendTime;
    private String userName;
    private String headPath;

    public void setAction(int action) {
        this.action = action;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMeetingNo(long meetingNo) {
        this.meetingNo = meetingNo;
    }

    public void setMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }
}
