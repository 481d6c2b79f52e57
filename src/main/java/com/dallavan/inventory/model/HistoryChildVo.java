/*
 * Carries one charged item within a single day of a stay's fee history, and formats its quantity
 * and unit for display.
 */
package com.dallavan.inventory.model;

/**
 * 一日费用中的一项
 */
public class HistoryChildVo {
    public String itemName;
    public String itemNumber;// 数量
    public String itemUnit;// 单位
    public double itemTotalFee;

    /**
     * 数量和单位, 如 "x2盒"
     */
    public String getNumber() {
        // Only the unit is null-checked, so itemNumber "2" with itemUnit null gives "x2".
        return "x" + itemNumber + (itemUnit == null ? "" : itemUnit);
    }
}
