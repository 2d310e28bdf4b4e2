// Stand-in for the maker's rate library, com.magicvideo.librate.RateHelper (not served): counts
// the user's actions in the library's preferences.
package com.magicvideo.librate;

import android.content.Context;
import android.content.SharedPreferences;

public class RateHelper {
    public static void onUserAction(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(RateLib.PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("user_actions", prefs.getInt("user_actions", 0) + 1).apply();
    }
}
