/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java), not from the SDK. A member of the directory; status 0 deleted, 1 new, 2 changed.
 */
package com.chinamobile.ysx.bean;

public class Employee {
    public String employeeId;
    public String companyId;
    public String companyName;
    public String departsId;
    public String departsName;
    public String employeeName;
    public String employeeMobile;
    public String belongCompanyId;
    public String belongDepartmentId;
    public String headPath;
    public int status;
    public String authority;

    public String getEmployeeId() {
        return employeeId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDepartsId() {
        return departsId;
    }

    public String getDepartsName() {
        return departsName;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeeMobile() {
        return employeeMobile;
    }

    public String getBelongCompanyId() {
        return belongCompanyId;
    }

    public String getBelongDepartmentId() {
        return belongDepartmentId;
    }

    public String getHeadPath() {
        return headPath;
    }

    public int getStatus() {
        return status;
    }

    public String getAuthority() {
        return authority;
    }
}
