// Stand-in for the maker's logging helper, common.lib.core.util.AppLog (not served): android.util.Log.
package common.lib.core.util;

import android.util.Log;

public class AppLog {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
