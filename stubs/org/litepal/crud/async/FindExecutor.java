// Stand-in for LitePal's org.litepal.crud.async.FindExecutor (LitePal is not served): the task
// starts when listen() attaches the callback.
package org.litepal.crud.async;

import org.litepal.crud.callback.FindCallback;

public class FindExecutor<T> extends AsyncExecutor {
    private FindCallback<T> cb;

    public void listen(FindCallback<T> callback) {
        this.cb = callback;
        execute();
    }

    public FindCallback<T> getListener() {
        return this.cb;
    }
}
