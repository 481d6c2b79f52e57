/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java), not from the SDK. A company of the meeting platform's directory (counts as text).
 */
package com.chinamobile.ysx.bean;

public class Company {
    public String companyId;
    public String companyName;
    public String departmentNum;
    public String userNum;

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDepartmentNum() {
        return departmentNum;
    }

    public String getUserNum() {
        return userNum;
    }
}
