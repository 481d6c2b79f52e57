/*
 * Holds one day in a stay's fee history: its date, whether it is shown open, and its items.
 */
package com.dallavan.inventory.model;

import java.util.List;

/**
 * 一日的费用分组; costDetail 在点开时查询后填入
 */
public class HistoryGroupVo {
    public String costDate;
    public boolean isExpanded;
    public List<HistoryChildVo> costDetail;
}
