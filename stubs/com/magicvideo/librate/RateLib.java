// Stand-in for the maker's rate library entry, com.magicvideo.librate.RateLib (not served):
// remembers the first init time in its own preferences.
package com.magicvideo.librate;

import android.content.Context;
import android.content.SharedPreferences;

public class RateLib {
    static final String PREFS = "librate";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("init_time")) {
            prefs.edit().putLong("init_time", System.currentTimeMillis()).apply();
        }
    }
}
