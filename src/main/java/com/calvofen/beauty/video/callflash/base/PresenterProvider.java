package com.calvofen.beauty.video.callflash.base;

/**
 * createPresenter must return a non-null presenter, since BaseActivity dereferences it at once.
 */
public interface PresenterProvider<P> {
    /**
     * Create presenter
     *
     * @return the presenter
     */
    P createPresenter();
}
