/*
 * Classifies a search hit: a non-empty doctorCode makes it a doctor, and anything else makes it a
 * department. getTypeStr and getStr both follow that one test.
 */
package com.dallavan.appoint.model;

import android.text.TextUtils;

/**
 * One result of queryDeptAndDoctor: a department, or a doctor (doctorCode set) with his
 * department.
 */
public class SearchVo {
    public String departmentName;
    public String departmentCode;
    public String doctorCode;
    public String doctorName;

    public boolean isDoc() {
        // A null doctorCode and an empty one both make the hit a department.
        return !TextUtils.isEmpty(doctorCode);
    }

    public String getTypeStr() {
        // Label shown with the hit: 医生 for a doctor, 科室 for a department.
        return isDoc() ? "医生" : "科室";
    }

    /**
     * The name shown, in which the keyword is highlighted.
     */
    public String getStr() {
        return isDoc() ? doctorName : departmentName;
    }
}
