package com.dallavan.video_common.event;

/**
 * 离开视频会议：sdk的会议断开，订阅 VideoDisconnectEvent 的界面也会收到
 */
public class MeetingDisconnectEvent extends VideoDisconnectEvent {
}
