/*
 * Plain login record with public fields, plus helpers for certification status, a display name and
 * the hospital code.
 */
package com.dallavan.common.model;

import android.text.TextUtils;

/**
 * 登录用户, 登录接口返回并由 UserSession 保存
 */
public class LoginUserVo {
    public String token;
    public String sn;
    /**
     * 用户id, 与 FamilyVo.uid 对应
     */
    public int id;
    public String mobile;
    /**
     * 头像链接
     */
    public String header;
    public String realname;
    /**
     * 性别 0：为女；1：为男
     */
    public int sexcode;
    public long birthdate;
    /**
     * 证件类型
     */
    public String cardtype;
    public String idcard;
    /**
     * 认证状态 1：已认证
     */
    public String certificationValidityPeriod;
    /**
     * 所属医院编码
     */
    public String orgid;

    public boolean isCertificated() {
        // The literal comes first, so a null status gives false instead of throwing, and any value
        // other than 1 counts as not certified.
        return "1".equals(certificationValidityPeriod);
    }

    /**
     * 未填写姓名时显示手机号
     */
    public String getName() {
        // A null or empty realname falls back to mobile, which may itself be null.
        return TextUtils.isEmpty(realname) ? mobile : realname;
    }

    public String getHospitalCode() {
        return orgid;
    }
}
