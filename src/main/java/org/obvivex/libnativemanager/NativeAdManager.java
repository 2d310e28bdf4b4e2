package org.obvivex.libnativemanager;

/**
 * One native ad view that a layout can show, hide and chain to the next one.
 */
public interface NativeAdManager {

    /**
     * Where an ad is placed; picks the view's layout and the rate item.
     */
    enum NativeAdPosition {
        HOMETOP, SHARE, SAVE, BACK, BANNER, CHARGE, EXIT
    }

    boolean getIsShow();

    boolean getIsSuccess();

    void show();

    void hide();

    void setBigImageLightShow(boolean isShow);

    /**
     * The simple name of the view class, matched against the provider rates.
     */
    String getClassName();

    NativeAdManager getNextButtonAdManager();
}
