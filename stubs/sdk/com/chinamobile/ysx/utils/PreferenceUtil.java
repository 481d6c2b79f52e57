/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java), not from the SDK. Keeps the SDK's preferences (file "ysx_sdk" of the app).
 */
package com.chinamobile.ysx.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ysx_sdk", Context.MODE_PRIVATE);
    }
}
