/*
 * Holds an extension's content and business types plus raw details JSON; getExtDetailVo parses
 * details into the class that contentType selects.
 */
package com.dallavan.chat.model.ext;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * 扩展消息
 */
public class ExtMsgVo {
    public int contentType;//详情类型
    public int businessType;//业务类型
    public String details;//详情

    /**
     * Returns ExtBingliVo for 1, ExtRecordVo for 2, ExtChufangVo for 3 and ExtEvaluateDetailVo for
     * 4, which callers must cast; empty details or any other type gives null. For example, 4 with
     * {"averageScore":4.5} gives that score.
     */
    public Object getExtDetailVo() {
        if (TextUtils.isEmpty(details)) return null;
        switch (contentType) {
            case 1:
                return JSON.parseObject(details, ExtBingliVo.class);
            case 2:
                return JSON.parseObject(details, ExtRecordVo.class);
            case 3:
                return JSON.parseObject(details, ExtChufangVo.class);
            case 4:
                return JSON.parseObject(details, ExtEvaluateDetailVo.class);
        }
        return null;
    }
}
