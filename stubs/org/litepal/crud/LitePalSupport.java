// Stand-in for LitePal's org.litepal.crud.LitePalSupport (LitePal is not served): base of the
// stored beans; each subclass is one table whose columns are its fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.Operator;
import org.litepal.crud.async.SaveExecutor;

public class LitePalSupport {

    /**
     * Updates every row matching conditions (where clause, then its arguments) with this
     * object's fields, or inserts this object when none matches. False when the write fails.
     */
    public boolean saveOrUpdate(String... conditions) {
        synchronized (LitePalSupport.class) {
            try {
                SQLiteDatabase db = Operator.getDatabase();
                String table = DataHandler.table(db, getClass());
                ContentValues values = DataHandler.values(this);
                if (conditions != null && conditions.length > 0
                        && db.update(table, values, conditions[0], DataHandler.args(conditions)) > 0) {
                    return true;
                }
                return db.insert(table, null, values) != -1;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * The result is posted to the main thread when a listener is attached.
     */
    public SaveExecutor saveOrUpdateAsync(final String... conditions) {
        final SaveExecutor executor = new SaveExecutor();
        executor.submit(() -> {
            final boolean success = saveOrUpdate(conditions);
            if (executor.getListener() != null) {
                Operator.getHandler().post(() -> executor.getListener().onFinish(success));
            }
        });
        return executor;
    }
}
