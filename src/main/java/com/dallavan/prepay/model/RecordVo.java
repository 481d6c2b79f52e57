/*
 * Wraps the prepayment records of one hospital stay as a list of RecordDetailVo.
 */
package com.dallavan.prepay.model;

import java.util.List;

/**
 * 一次住院的预交记录
 */
public class RecordVo {
    public List<RecordDetailVo> paymentRecord;
}
