package com.dallavan.video_common.event;

/**
 * 视频断开连接
 */
public class VideoDisconnectEvent {
}
