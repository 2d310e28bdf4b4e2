// Stand-in for the maker's preference library, pref.store.util.core.PreferenceUtil (not served):
// string values in the SharedPreferences named by file. It also stands for the maker's other
// PreferenceUtil names, whose callers use this one.
package pref.store.util.core;

import android.content.Context;

public class PreferenceUtil {
    /** null when the key is unset. */
    public static String getString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
