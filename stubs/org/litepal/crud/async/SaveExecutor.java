// Stand-in for LitePal's org.litepal.crud.async.SaveExecutor (LitePal is not served): the task
// starts when listen() attaches the callback.
package org.litepal.crud.async;

import org.litepal.crud.callback.SaveCallback;

public class SaveExecutor extends AsyncExecutor {
    private SaveCallback cb;

    public void listen(SaveCallback callback) {
        this.cb = callback;
        execute();
    }

    public SaveCallback getListener() {
        return this.cb;
    }
}
