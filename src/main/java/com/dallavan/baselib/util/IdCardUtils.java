/*
 * Checks 18-character Chinese resident ID numbers by shape, embedded birth date and weighted check
 * character, and reads birth date and sex from fixed positions. The two readers do no checking of
 * their own and expect a number that isValid accepted; shorter text makes substring or charAt
 * throw.
 */
package com.dallavan.baselib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 18 位居民身份证号码: 校验(出生日期与校验码), 读出生日期和性别.
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 17 digits, a real birth date (yyyyMMdd at positions 7-14, not in the future) and the ISO
     * 7064 MOD 11-2 check character (0-9 or X, lower-case x accepted) at the end.
     */
    public static boolean isValid(String idCard) {
        if (idCard == null || !idCard.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as 20190230 instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            Date birth = format.parse(idCard.substring(6, 14));
            if (birth.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight; the sum modulo 11 indexes
        // CHECK_CODES, so a remainder of 2 requires 'X', and toUpperCase lets 'x' match it.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES[sum % 11];
    }

    /**
     * Birth date of an 18-digit number as "yyyy-MM-dd".
     */
    public static String getBirthday(String idCard) {
        return idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);
    }

    /**
     * "男" when the 17th digit is odd, else "女".
     */
    public static String getSex(String idCard) {
        // Index 16 is the 17th character; for '7', '7' - '0' is 7, odd, which gives "男".
        return (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女";
    }
}
