/*
 * Plain data object that ExtMsgVo fills from details when contentType is 2.
 */
package com.dallavan.chat.model.ext;

/**
 * 就诊记录
 */
public class ExtRecordVo {
    public String visitNo;
    public String visitTime;
    public String hospitalName;
    public String departmentName;
    public String diagnosisName;
}
