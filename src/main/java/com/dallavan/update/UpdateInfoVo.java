/*
 * Carries the data of the version-check response, where isForceUpdate reduces the numeric
 * forceupdate field to a flag.
 */
package com.dallavan.update;

/**
 * 版本更新信息(接口 version 返回的 data)
 */
public class UpdateInfoVo {
    public String appurl;// 新版本apk下载地址, 为空表示已是最新版
    public String des;// 更新说明, 换行写作字面的 \n
    public String appversion;// 新版本号, 用于apk文件名
    public int forceupdate;// 是否强制更新, 1=强制

    public boolean isForceUpdate() {
        // Any value but 1 is optional, including 0 and an unset field, which stays 0.
        return forceupdate == 1;
    }
}
