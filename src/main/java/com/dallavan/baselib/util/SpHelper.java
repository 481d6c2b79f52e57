/*
 * Stores strings in one private preferences file and reads them back as strings or as objects
 * mapped from JSON with fastjson, through a lazily created singleton. The instance holds no state
 * of its own; every call fetches the preferences from the application context.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.application.BaseApplication;

/**
 * 应用级 SharedPreferences 存取.
 */
public class SpHelper {

    private static final String PREFS_NAME = "base_sp_helper";

    private static SpHelper instance;

    private SpHelper() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SpHelper getInstance() {
        if (instance == null) {
            instance = new SpHelper();
        }
        return instance;
    }

    /**
     * Looked up on every call, so the file of the current Application is used.
     */
    private SharedPreferences preferences() {
        return BaseApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when nothing is stored under the key.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following getString already sees the value.
        preferences().edit().putString(key, value).apply();
    }

    /**
     * Parses the JSON text stored under the key; null when nothing is stored.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = preferences().getString(key, null);
        // An empty stored string counts as nothing stored, so fastjson is never handed "".
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }
}
