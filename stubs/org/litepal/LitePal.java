// Stand-in for LitePal's org.litepal.LitePal (LitePal is not served): entry point of the small
// SQLite ORM in stubs/org/litepal.
package org.litepal;

import android.content.Context;

public class LitePal {
    public static void initialize(Context context) {
        Operator.initialize(context);
    }

    /**
     * conditions[0] is the where clause with ? placeholders, the rest are its arguments.
     */
    public static FluentQuery where(String... conditions) {
        return Operator.where(conditions);
    }
}
