/*
 * A row wrapper holding either a PayedVo parent or a PayedItemVo child, with isParent telling
 * which one applies.
 */
package com.dallavan.pay.model;

public class PayedAdapterVo {
    public boolean isParent;
    public PayedVo parentVo;
    public PayedItemVo childVo;
}
