/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. A meeting-room device of a SIP message (YSXSdk.parseSipInfo).
 */
package com.chinamobile.ysx.auther;

public class SipDeviceInfo {
    private long meetingNo;
    private String sendTime;
    private int deviceType;
    private String ip;

    public void setMeetingNo(long meetingNo) {
        this.meetingNo = meetingNo;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
