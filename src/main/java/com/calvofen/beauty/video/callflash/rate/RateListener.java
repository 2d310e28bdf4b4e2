/*
 * Callbacks from the rating dialogs to their presenter: entry-button clicks, star choice, reason
 * toggles, feedback submission, later and no-thanks.
 */
package com.calvofen.beauty.video.callflash.rate;

public interface RateListener {
    public void onStarViewCreated();
    public void onRateLater();
    public void onReasonDeselected(int reason, String answer);
    public void onReasonSelected(int reason, String answer);
    public void onStarSelected(int starRating);
    public void onSubmitFeedback();
    public void onNoThanksClicked();
    public void onLoveClicked();
    public void onNowayClicked();
}
