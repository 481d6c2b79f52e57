/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java), not from the SDK. Keeps the logged-in user of the meeting platform; the
 * company is the user's enterprise (kept in the SDK's preferences once PreferenceUtil is initialised).
 */
package com.chinamobile.ysx.utils;

import com.chinamobile.ysx.auther.bean.YSXUser;

public class AppUtil {
    private static final AppUtil INSTANCE = new AppUtil();
    private YSXUser user;

    public static AppUtil getInstance() {
        return INSTANCE;
    }

    public void saveYSXUser(YSXUser user) {
        this.user = user;
        if (PreferenceUtil.preferences != null) {
            PreferenceUtil.preferences.edit().putString("companyId", user.getEnterpriseId()).apply();
        }
    }

    public String getCompanyId() {
        if (user != null) {
            return user.getEnterpriseId();
        }
        return PreferenceUtil.preferences == null ? null : PreferenceUtil.preferences.getString("companyId", null);
    }
}
