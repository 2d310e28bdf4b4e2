/*
 * Commands the presenter sends to the star dialog: show or hide the frame, clear the stars, or
 * select one to five.
 */
package com.calvofen.beauty.video.callflash.rate;

public interface RateStarView extends RateDialogView {
    void showFrame(int drawableRes);

    void hideFrame();

    void selectStarThree();

    void clearStars();

    void selectStarFour();

    void selectStarOne();

    void selectStarTwo();

    void selectStarFive();

}
