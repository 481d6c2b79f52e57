/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. Options of a join, as the app sets them.
 */
package com.chinamobile.ysx;

public class YSXJoinMeetingOptions {
    public boolean no_disconnect_audio;
    public int invite_options;
    public boolean no_audio;
    public boolean no_video;
}
