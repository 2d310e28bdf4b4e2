/*
 * Wraps one private SharedPreferences file named config behind a singleton; each getter returns
 * its default for a missing key, and each put uses apply, so readers in this process see the value
 * at once while the disk write happens in the background.
 */
package com.calvofen.beauty.video.callflash.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one SharedPreferences file.
 */
public class ConfigPrefs {
    private static ConfigPrefs instance;
    private final SharedPreferences prefs;
    private Context context;

    private ConfigPrefs(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigPrefs getInstance(Context context) {
        // A different application context, as each Robolectric run creates, gets a new instance
        // bound to it.
        if (instance == null || context.getApplicationContext() != instance.context) {
            instance = new ConfigPrefs(context);
        }
        return instance;
    }

    public String getString(String key) {
        // An unset key reads as "", which OverlayConfig treats as unset and replaces with the
        // remote value.
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** -1 when the key was never written. */
    public long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
