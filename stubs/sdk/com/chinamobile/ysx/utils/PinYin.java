/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java), not from the SDK. Hands on to the platform's ICU transliterator (Android 10
 * and later): a Chinese name becomes its pinyin, lower case, without tone marks or spaces.
 */
package com.chinamobile.ysx.utils;

import android.icu.text.Transliterator;

public class PinYin {
    public static String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        return Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower").transliterate(text).replace(" ", "");
    }
}
