// Stand-in for LitePal's org.litepal.crud.async.FindMultiExecutor (LitePal is not served): the
// task starts when listen() attaches the callback.
package org.litepal.crud.async;

import org.litepal.crud.callback.FindMultiCallback;

public class FindMultiExecutor<T> extends AsyncExecutor {
    private FindMultiCallback<T> cb;

    public void listen(FindMultiCallback<T> callback) {
        this.cb = callback;
        execute();
    }

    public FindMultiCallback<T> getListener() {
        return this.cb;
    }
}
