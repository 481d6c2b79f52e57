/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. The meeting platform's user, as its account service answers a login.
 */
package com.chinamobile.ysx.auther.bean;

public class YSXUser {
    private String userId;
    private String email;
    private String imId;
    private String enterpriseId;
    private String userName;
    private String token;
    private int expires;
    private boolean trial;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIMId(String imId) {
        this.imId = imId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }
}
