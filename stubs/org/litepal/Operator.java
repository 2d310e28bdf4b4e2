// Stand-in for LitePal's org.litepal.Operator (LitePal is not served): holds the app context, opens
// the SQLite database under it and gives the main-thread handler that async results go through.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

public class Operator {
    private static Context context;
    private static SQLiteDatabase database;

    public static synchronized void initialize(Context ctx) {
        if (ctx != context) {
            context = ctx;
            database = null;
        }
    }

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
