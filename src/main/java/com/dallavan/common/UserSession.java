/*
 * Static helpers over SpHelper that store every value as a string. Booleans go through
 * String.valueOf and are read back with parseBoolean, and objects are stored as fastjson text and
 * read with getObject. clear wipes the login user, the login flag, token, sn and the chat user
 * name, but keeps the mobile and remind settings. The directory getters resolve folders under the
 * app's external files directory and end them with a slash.
 */
package com.dallavan.common;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.model.ChatUserVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;

import java.io.File;

/**
 * 登录会话: 登录用户、登录状态及相关设置, 保存在 SpHelper 中, 重启后仍在.
 * 请求签名用的 token / sn 由登录页写入 SpHelper 的 "token" / "sn", 退出时在这里一并清除.
 */
public class UserSession {
    private static final String KEY_LOGIN_USER = "loginUser";
    private static final String KEY_LOGGED_IN = "isLoggedIn";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_REMIND = "remindEnabled";
    private static final String KEY_CHAT_USER_NAME = "chatUserName";

    public static boolean isLoggedIn() {
        // Any stored text other than true, ignoring case, reads as logged out, and so does a
        // missing value.
        return Boolean.parseBoolean(SpHelper.getInstance().getString(KEY_LOGGED_IN));
    }

    public static void setLoggedIn(boolean loggedIn) {
        SpHelper.getInstance().putString(KEY_LOGGED_IN, String.valueOf(loggedIn));
    }

    /**
     * 未登录时为null. 修改后需再次 saveLoginUser 才会保存
     */
    public static LoginUserVo getLoginUser() {
        return SpHelper.getInstance().getObject(KEY_LOGIN_USER, LoginUserVo.class);
    }

    public static void saveLoginUser(LoginUserVo user) {
        SpHelper.getInstance().putString(KEY_LOGIN_USER, JSON.toJSONString(user));
    }

    /**
     * 登录用户本人作为就诊人(relation "0")
     */
    public static FamilyVo getSelfFamilyVo() {
        // Needs a saved login user, because every field below is read from it.
        LoginUserVo user = getLoginUser();
        FamilyVo family = new FamilyVo();
        family.uid = user.id;
        // Code 0 marks the user themself; DictionaryCache's relation list leaves this code out.
        family.relation = "0";
        family.realname = user.realname;
        family.mobile = user.mobile;
        family.sexcode = user.sexcode;
        family.birthdate = user.birthdate;
        family.cardtype = user.cardtype;
        family.idcard = user.idcard;
        family.certificationValidityPeriod = user.certificationValidityPeriod;
        return family;
    }

    /**
     * 退出登录: 清除登录用户、登录状态、token/sn 及聊天账号; 手机号与提醒设置保留
     */
    public static void clear() {
        SpHelper sp = SpHelper.getInstance();
        // Keys are overwritten with empty strings rather than removed; getChatUserVo treats an
        // empty name as no chat user.
        sp.putString(KEY_LOGIN_USER, "");
        sp.putString(KEY_LOGGED_IN, String.valueOf(false));
        sp.putString("token", "");
        sp.putString("sn", "");
        // Only the saved name is blanked; the JSON stored under the user name itself stays in
        // SpHelper.
        sp.putString(KEY_CHAT_USER_NAME, "");
    }

    /**
     * 上次登录的手机号
     */
    public static String getMobile() {
        return SpHelper.getInstance().getString(KEY_MOBILE);
    }

    public static void setMobile(String mobile) {
        SpHelper.getInstance().putString(KEY_MOBILE, mobile);
    }

    /**
     * 消息提醒, 默认开启
     */
    public static boolean isRemindEnabled() {
        // Only the exact text false turns reminders off; a missing value or any other text counts
        // as on.
        return !String.valueOf(false).equals(SpHelper.getInstance().getString(KEY_REMIND));
    }

    public static void setRemindEnabled(boolean enabled) {
        SpHelper.getInstance().putString(KEY_REMIND, String.valueOf(enabled));
    }

    /**
     * 聊天账号按用户名保存, 头像昵称也按用户名读取(HuanXinHelper)
     */
    public static ChatUserVo getChatUserVo() {
        String userName = SpHelper.getInstance().getString(KEY_CHAT_USER_NAME);
        return userName.isEmpty() ? null : SpHelper.getInstance().getObject(userName, ChatUserVo.class);
    }

    public static void saveChatUserVo(ChatUserVo chatUserVo) {
        // The record goes in first, and only then the name that getChatUserVo uses to find it.
        SpHelper.getInstance().putString(chatUserVo.userName, JSON.toJSONString(chatUserVo));
        SpHelper.getInstance().putString(KEY_CHAT_USER_NAME, chatUserVo.userName);
    }

    /**
     * 广告图片缓存文件
     */
    public static String getAdvertisementFilePath() {
        // getImageDir already ends with a slash, so the result is the image folder followed by
        // advertisement.
        return getImageDir() + "advertisement";
    }

    public static String getDownloadDir() {
        return getDir("download");
    }

    public static String getImageCacheDir() {
        return getDir("imageCache");
    }

    public static String getImageDir() {
        return getDir("image");
    }

    public static String getCompressDir() {
        return getDir("compress");
    }

    /**
     * 应用专属目录 /Android/data/包名/files/name/, 不存在时创建
     */
    private static String getDir(String name) {
        File dir = BaseApplication.getContext().getExternalFilesDir(name);
        // The trailing slash lets callers join file names by plain concatenation.
        return dir.getAbsolutePath() + "/";
    }
}
