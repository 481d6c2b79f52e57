/*
 * Validates and masks mainland mobile numbers and replaces literal text.
 */
package com.dallavan.baselib.util;

import java.util.regex.Pattern;

/**
 * 文本校验与替换.
 */
public class RegexUtils {

    /**
     * Mainland China mobile number: 11 digits starting with 1 and a second digit 3-9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /**
     * Hides the middle four digits of a mobile number: 13812345678 gives 138****5678. Text of any
     * other shape is returned as it is.
     */
    public static String maskPhoneNumber(String phone) {
        // Only the length is checked, so any 11-character text is masked: "abcdefghijk" gives
        // "abc****hijk".
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Replaces every occurrence of the literal text target (no regex meaning), e.g. the two
     * characters backslash and n by a line break.
     */
    public static String replaceAllOccurrences(String input, String target, String replacement) {
        if (input == null) {
            return null;
        }
        // String.replace treats target literally and throws when target or replacement is null;
        // only input may be null here.
        return input.replace(target, replacement);
    }
}
