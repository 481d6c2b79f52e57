/*
 * Groups one charge category's total with its detail lines, and keeps whether the list is shown
 * open.
 */
package com.dallavan.inventory.model;

import java.util.List;

/**
 * 一类住院费用及其明细
 */
public class CostVo {
    public String chargeName;
    public double amount;
    public List<CostDetailVo> costList;
    public boolean isExpanded;// 本地使用: 是否展开
}
