/*
 * Carries one day's inpatient cost statement: patient and stay details, the running total and
 * deposit balance, that day's cost, and its charge categories.
 */
package com.dallavan.inventory.model;

import java.util.List;

/**
 * 一日住院费用清单
 */
public class InventoryVo {
    public String patientName;
    public String departmentName;
    public double totalFee;// 住院总费用
    public double balance;// 预交余额
    public String inHospitalRecordCode;// 住院号
    public String inDate;// 入院日期
    public double totalCost;// 当日费用
    public List<CostVo> mainCostList;
}
