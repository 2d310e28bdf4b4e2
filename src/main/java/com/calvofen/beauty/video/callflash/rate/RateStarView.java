package com.calvofen.beauty.video.callflash.rate;

/**
 * View for the star-rating step, created by RateEntryView.createStarView.
 */
public interface RateStarView extends RateDialogView {
    void onStarRated(int rating);

    void onLaterClicked();

    void onRateNow();

    void onStoreClicked();

    void onCancelClicked();

    void onSubmitStars();

    void onLikeClicked();

    void onDislikeClicked();

}
