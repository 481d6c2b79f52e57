/*
 * Holds SDK startup parameters as public fields; port is stored as a string.
 */
package com.dallavan.video_common.model;

/**
 * 云视讯SDK初始化参数
 */
public class SDKInfoVo {
    public String apiKey;
    public String apiSecret;
    public String appKey;
    public String appSecret;
    public String domain;
    public String ip;
    public String port;
}
