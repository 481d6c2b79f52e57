/*
 * Holds one quick-recharge amount in yuan with a selection flag for a list row.
 */
package com.dallavan.basepay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 快捷充值金额(元)
 */
public class RechargeAmountVo {
    public int amount;
    /**
     * False by default; nothing here sets it or keeps the selection to a single row, so callers
     * manage it.
     */
    public boolean isSelected;

    /**
     * A new list on every call, nothing selected.
     */
    public static List<RechargeAmountVo> getAmountList() {
        List<RechargeAmountVo> list = new ArrayList<>();
        // Amounts are listed in ascending order from 50 to 1000.
        for (int amount : new int[]{50, 100, 200, 500, 1000}) {
            RechargeAmountVo vo = new RechargeAmountVo();
            vo.amount = amount;
            list.add(vo);
        }
        return list;
    }

    /**
     * The row text, "100元".
     */
    public CharSequence getAmount() {
        // Adds the unit to the number, so 500 gives 500元; the int field stays available for
        // arithmetic.
        return amount + "元";
    }
}
