// Stand-in for LitePal's org.litepal.crud.async.AsyncExecutor (LitePal is not served): holds a
// submitted task and runs it on a new thread once a listener is attached.
package org.litepal.crud.async;

public abstract class AsyncExecutor {
    private Runnable pendingTask;

    public void submit(Runnable task) {
        this.pendingTask = task;
    }

    void execute() {
        if (this.pendingTask != null) {
            new Thread(this.pendingTask).start();
        }
    }
}
