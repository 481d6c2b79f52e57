/*
 * Holds a message's parsed ext JSON; MessageVo.createTextMsg copies visibleUserName, displayStyle,
 * contentType and details into message attributes, and the helper methods test display style and
 * visibility.
 */
package com.dallavan.chat.model.ext;

import java.util.List;

/**
 * 额外数据
 */
public class ExtVo {
    public List<String> visibleUserName;//可见用户
    public String[] unVisibleUserName;//不可见用户
    public int displayStyle;//显示方式(普通消息(1),系统消息(2),自定义消息(3),结束咨询消息(4))
    public int contentType;//详情类型
    public String details;//消息的扩展模式，根据contentType不同，填充不同的详情数据
    public String jumpUrl;//消息的跳转页面(一般用于自定义消息)

    /**
     * Each style check matches exactly one displayStyle value, so 0 or any value outside 1 to 4
     * matches none.
     */
    public boolean isCommonMsg() {
        return displayStyle == 1;
    }

    public boolean isSystemMsg() {
        return displayStyle == 2;
    }

    public boolean isDefineMsg() {
        return displayStyle == 3;
    }

    public boolean isEndMsg() {
        return displayStyle == 4;
    }

    /**
     * Returns false for a null or empty list, otherwise whether the list holds userId by equals;
     * unVisibleUserName is not consulted.
     */
    public boolean containsVisibleUser(String userId) {
        if (visibleUserName == null || visibleUserName.size() == 0)
            return false;
        return visibleUserName.contains(userId);
    }
}
