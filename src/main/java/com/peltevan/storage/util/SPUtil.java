/*
 * Keeps the SDK's settings in one private SharedPreferences file behind a lazily made,
 * process-wide singleton. init must run once before anything is stored; until then each put is
 * skipped and each get returns its default. Puts use apply(), so a get on this instance sees the
 * new value at once while the disk write may finish later.
 */
package com.peltevan.storage.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings in SharedPreferences. Before init every getter gives its default and a put
 * is dropped.
 */
public class SPUtil {

    private static final String NAME = "mtsdk_settings";
    /**
     * Volatile so the double-checked creation in getInstance gives other threads a fully built
     * object.
     */
    private static volatile SPUtil mInstance;

    private SharedPreferences mPreferences;

    public static SPUtil getInstance() {
        if (mInstance == null) {
            synchronized (SPUtil.class) {
                if (mInstance == null) {
                    mInstance = new SPUtil();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        // The application context is stored so the singleton never holds an activity; calling init
        // again only reopens the same named file.
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        if (mPreferences != null) {
            mPreferences.edit().putString(key, value).apply();
        }
    }

    public String getString(String key, String defValue) {
        return mPreferences == null ? defValue : mPreferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        if (mPreferences != null) {
            mPreferences.edit().putBoolean(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences == null ? defValue : mPreferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        if (mPreferences != null) {
            mPreferences.edit().putInt(key, value).apply();
        }
    }

    public int getInt(String key, int defValue) {
        return mPreferences == null ? defValue : mPreferences.getInt(key, defValue);
    }

    public void remove(String key) {
        if (mPreferences != null) {
            mPreferences.edit().remove(key).apply();
        }
    }
}
