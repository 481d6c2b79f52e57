/*
 * Plain data object that ExtMsgVo fills from details when contentType is 1, with getters that
 * format age and sex for display.
 */
package com.dallavan.chat.model.ext;

import java.util.List;

/**
 * 病历详情
 */
public class ExtBingliVo {
    public String consultId;
    public List<ExtPicVo> pictureList;
    public String conditionDescription;

    public String consultType;
    public String personName;
    public String personAge;

    /**
     * A null age gives "null岁".
     */
    public String getPersonAge() {
        return personAge + "岁";
    }

    public String personSex;

    /**
     * Only the string "1" gives 男; any other value, null included, gives 女.
     */
    public String getPersonSex() {
        return "1".equals(personSex) ? "男" : "女";
    }

    public String drugsNeeded;
}
