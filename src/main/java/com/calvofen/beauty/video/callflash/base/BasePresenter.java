/*
 * Holds the view through a WeakReference, so the presenter never keeps a view alive;
 * isViewAttached turns false once the view is garbage-collected or detached.
 */
package com.calvofen.beauty.video.callflash.base;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {
    private WeakReference<V> view;

    public void attachView(V view) {
        this.view = new WeakReference<>(view);
    }

    public V getView() {
        return view.get();
    }

    public boolean isViewAttached() {
        return view != null && view.get() != null;
    }

    public void detachView() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }
}
