/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java), not from the SDK.
 */
package com.chinamobile.ysx.utils;

public class StringUtil {
    public static boolean isEmptyOrNull(String text) {
        return text == null || text.length() == 0;
    }
}
