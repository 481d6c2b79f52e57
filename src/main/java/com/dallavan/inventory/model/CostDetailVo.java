/*
 * Carries one itemised charge inside a cost category, and formats its quantity and unit into one
 * display label.
 */
package com.dallavan.inventory.model;

/**
 * 一项住院费用明细
 */
public class CostDetailVo {
    public String costName;
    public String costNumber;// 数量
    public String costUnit;// 单位
    public double costSubtotal;

    /**
     * 数量和单位, 如 "x2盒"
     */
    public String getNumber() {
        // Only the unit is null-checked, so with costNumber "3" and costUnit null the label is
        // "x3".
        return "x" + costNumber + (costUnit == null ? "" : costUnit);
    }
}
