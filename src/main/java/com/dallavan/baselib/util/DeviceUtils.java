/*
 * Gives a random id stored in private preferences for this installation, plus the device model and
 * the system API level read from Build.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * 设备信息.
 */
public class DeviceUtils {

    private static final String PREFS_NAME = "base_installation";
    private static final String KEY_INSTALLATION_ID = "installationId";

    /**
     * A random id made on first use and kept in preferences, so it stays the same for this
     * installation until the app data is cleared.
     */
    public static synchronized String getInstallationId(Context context) {
        // The class-wide lock means two callers cannot both find no id and store different UUIDs;
        // apply writes to disk in the background, but the in-memory value is visible to the next
        // call at once.
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTALLATION_ID, id).apply();
        }
        return id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Android API level of the system, e.g. "28".
     */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
