/*
 * Holds a stay's prepayment state: the amount already spent, the remaining deposit, and the stay's
 * two identifiers.
 */
package com.dallavan.prepay.model;

/**
 * 住院预交余额
 */
public class PrepayVo {
    public String inHospitalRecordNumber;// 住院号(查询预交记录、预交时使用)
    public String inHospitalRecordCode;// 住院号(显示)
    public double payedAmount;// 已消费金额
    public double surplusAmount;// 预交余额
}
