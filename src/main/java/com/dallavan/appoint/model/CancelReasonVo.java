/*
 * Data only: two public fields and no behaviour; isSelect starts false.
 */
package com.dallavan.appoint.model;

/**
 * A reason of R.array.cancel_reason and whether it is the one chosen.
 */
public class CancelReasonVo {
    public String reason;
    public boolean isSelect;
}
