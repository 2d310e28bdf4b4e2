/*
 * Entry dialog that can build the feedback and star child dialogs, each wired to a given listener.
 */
package com.calvofen.beauty.video.callflash.rate;

public interface RateEntryView extends RateDialogView {
    public RateFeedbackView createFeedbackView(RateListener listener);

    public RateStarView createStarView(RateListener listener);
}
