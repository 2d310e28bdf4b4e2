/*
 * Reads and writes string values in the private "config" SharedPreferences file; getString returns
 * null for a missing key.
 */
package com.calvofen.beauty.video.callflash.rate;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static String getString(Context context, String key) {
        return getStringOrDefault(context, key, null);
    }

    public static boolean putString(Context context,String key,String value) {
        SharedPreferences.Editor edit= context.getSharedPreferences("config",Context.MODE_PRIVATE).edit();
        edit.putString(key,value);
        // commit writes synchronously and returns whether the write succeeded, so callers can act
        // on the boolean.
        return edit.commit();
    }

    public static String getStringOrDefault(Context context,String key,String defaultValue) {
        return context.getSharedPreferences("config",Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
