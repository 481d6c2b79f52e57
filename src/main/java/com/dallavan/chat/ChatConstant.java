package com.dallavan.chat;

/**
 * description: 聊天常量
 */

public class ChatConstant {
    /**
     * Key strings for passing chat values. Changing a value breaks any reader that uses the old
     * string.
     */
    public static final String LOGIN_USER_ID = "LoginUserId";
    public static final String VISIBLE_USER_NAME = "visibleUserName";//用户名
    public static final String DISPLAY_STYLE = "displayStyle";//显示样式
    public static final String CONTENT_TYPE = "contentType";//消息类型
    public static final String DETAILS = "details";//消息详情

    //推荐处方 接收
    public static final int MESSAGE_TYPE_RECV_CHUFANG = 1;
    //推荐处方 发送
    public static final int MESSAGE_TYPE_SEND_CHUFANG = 2;
    //提示 接收
    public static final int MESSAGE_TYPE_RECV_TIPS = 3;
    //提示 发送
    public static final int MESSAGE_TYPE_SEND_TIPS = 4;
    //问诊评价 接收
    public static final int MESSAGE_TYPE_RECV_EVALUATE = 5;
    //问诊评价 发送
    public static final int MESSAGE_TYPE_SEND_EVALUATE = 6;
    //问诊结束 接收
    public static final int MESSAGE_TYPE_RECV_END = 7;
    //问诊结束 发送
    public static final int MESSAGE_TYPE_SEND_END = 8;
    //病历 接收
    public static final int MESSAGE_TYPE_RECV_BINGLI = 9;
    //病历 发送
    public static final int MESSAGE_TYPE_SEND_BINGLI = 10;
    //就诊记录 接收
    public static final int MESSAGE_TYPE_RECV_RECORD = 11;
    //就诊记录 发送
    public static final int MESSAGE_TYPE_SEND_RECORD = 12;

    //文本 接收
    public static final int MESSAGE_TYPE_RECV_TEXT = 14;
    //文本 发送
    public static final int MESSAGE_TYPE_SEND_TEXT = 13;
    //大表情 接收
    public static final int MESSAGE_TYPE_RECV_BIG_EXPRESSION = 16;
    //大表情 发送
    public static final int MESSAGE_TYPE_SEND_BIG_EXPRESSION = 15;
    //语音 接收
    public static final int MESSAGE_TYPE_RECV_VOICE = 18;
    //语音 发送
    public static final int MESSAGE_TYPE_SEND_VOICE = 17;
    //图片 接收
    public static final int MESSAGE_TYPE_RECV_IMAGE = 20;
    //图片 发送
    public static final int MESSAGE_TYPE_SEND_IMAGE = 19;
}
