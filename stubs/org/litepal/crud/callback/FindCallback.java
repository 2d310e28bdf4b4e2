// Stand-in for LitePal's org.litepal.crud.callback.FindCallback (LitePal is not served).
package org.litepal.crud.callback;

public interface FindCallback<T> {
    void onFinish(T t);
}
