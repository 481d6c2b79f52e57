/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java), not from the SDK. A department of the directory; status 0 deleted, 1 new, 2 changed.
 */
package com.chinamobile.ysx.bean;

import java.util.List;

public class Department {
    public String departsId;
    public int status;
    public String departsName;
    public String superiorDepartmentId;
    public String userNum;
    public List<Department> subDepartsList;

    public String getDepartsId() {
        return departsId;
    }

    public int getStatus() {
        return status;
    }

    public String getDepartsName() {
        return departsName;
    }

    public String getSuperiorDepartmentId() {
        return superiorDepartmentId;
    }

    public String getUserNum() {
        return userNum;
    }

    public List<Department> getSubDepartsList() {
        return subDepartsList;
    }
}
