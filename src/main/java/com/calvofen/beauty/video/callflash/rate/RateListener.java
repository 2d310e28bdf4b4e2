package com.calvofen.beauty.video.callflash.rate;

/**
 * User events from the rate dialogs; RatePresenter implements it.
 */
public interface RateListener {
    public void onRateStore();
    public void onRateLater();
    public void onReasonDeselected(int rating, String reason);
    public void onReasonSelected(int rating, String reason);
    public void onStarSelected(int starRating);
    public void onSubmitFeedback();
    public void onFeedbackCancelled();
    public void onLoveClicked();
    public void onNowayClicked();
}
