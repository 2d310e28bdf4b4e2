// Stand-in for LitePal's org.litepal.FluentQuery (LitePal is not served): runs a where query on
// the table of a LitePalSupport class, now or on a worker thread.
package org.litepal;

import org.litepal.crud.DataHandler;
import org.litepal.crud.LitePalSupport;
import org.litepal.crud.async.FindMultiExecutor;

import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataHandler.query(modelClass, this.conditions, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The result is posted to the main thread when a listener is attached.
     */
    public <T> FindMultiExecutor<T> findAsync(final Class<T> modelClass) {
        final FindMultiExecutor<T> executor = new FindMultiExecutor<>();
        executor.submit(() -> {
            synchronized (LitePalSupport.class) {
                final List<T> list = DataHandler.query(modelClass, this.conditions, null);
                if (executor.getListener() != null) {
                    Operator.getHandler().post(() -> executor.getListener().onFinish(list));
                }
            }
        });
        return executor;
    }
}
