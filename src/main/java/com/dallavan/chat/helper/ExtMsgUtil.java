/*
 * Reads a message's extension attributes into an ExtVo, returning null when none of them is set.
 */
package com.dallavan.chat.helper;

import android.text.TextUtils;

import com.dallavan.chat.model.ext.ExtVo;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ExtMsgUtil {

    /**
     * Collects the "visibleUserName" JSON array as strings. Any exception while reading is
     * printed, and the list built so far is returned, possibly empty.
     */
    public static List<String> getVisibleUserNameList(EMMessage msg) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = msg.getJSONArrayAttribute("visibleUserName");
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add((String) jsonArray.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ExtVo getExtVo(EMMessage msg) {
        List<String> strings = ExtMsgUtil.getVisibleUserNameList(msg);
        // Missing int attributes default to 0 and details defaults to null; the emptiness check
        // below tests against these defaults.
        int displayStyle = msg.getIntAttribute("displayStyle", 0);
        int contentType = msg.getIntAttribute("contentType", 0);
        String details = msg.getStringAttribute("details", null);
        // Null is returned only when all four values are at their defaults; for example,
        // displayStyle 2 alone still yields an ExtVo with an empty list.
        if (strings.size() == 0 && displayStyle == 0 && contentType == 0 && TextUtils
                .isEmpty(details)) {
            return null;
        }
        ExtVo extVo = new ExtVo();
        extVo.visibleUserName = strings;
        extVo.displayStyle = displayStyle;
        extVo.contentType = contentType;
        extVo.details = details;
        return extVo;
    }
}
