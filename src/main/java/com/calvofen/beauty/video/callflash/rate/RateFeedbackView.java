/*
 * Marker type for the feedback dialog; it adds nothing to RateDialogView.
 */
package com.calvofen.beauty.video.callflash.rate;

public interface RateFeedbackView extends RateDialogView {
}
