/*
 * Describes one past hospital stay with two stay identifiers, one shown to the user and one sent
 * with fee queries.
 */
package com.dallavan.inventory.model;

/**
 * 一次住院记录
 */
public class HistoryRecordVo {
    public String inHospitalRecordCode;// 住院号(显示)
    public String inHospitalRecordNumber;// 住院号(查询费用使用)
    public String departmentName;
    public String inDate;
    public String outDate;
}
