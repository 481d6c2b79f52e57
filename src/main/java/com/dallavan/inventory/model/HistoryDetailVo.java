/*
 * Summarises one hospital stay's department, total and admission time, and lists the days that had
 * charges as HistoryGroupVo entries.
 */
package com.dallavan.inventory.model;

import java.util.List;

/**
 * 一次住院的费用概要及有费用的日期
 */
public class HistoryDetailVo {
    public String departmentName;
    public double totalFee;
    public String inDate;// yyyy-MM-dd HH:mm:ss
    public List<HistoryGroupVo> dailyList;
}
