/*
 * Store, opt-out and feedback-mail actions of the rating flow, implemented by RateManager.
 */
package com.calvofen.beauty.video.callflash.rate;

public interface RateActions {
    void openStore();

    void neverShowAgain();

    void sendFeedback(String feedback);
}
