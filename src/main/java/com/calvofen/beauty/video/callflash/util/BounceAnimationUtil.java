/*
 * Builds an endless vertical bounce: the view moves from a point 50 dp above its rest position (or
 * 20 dp above when isSimpleFormat is false) down to rest, with an overshoot, then plays back in
 * reverse, each leg taking 500 ms.
 */
package com.calvofen.beauty.video.callflash.util;

import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.calvofen.beauty.video.callflash.base.BaseApplication;

public class BounceAnimationUtil {
    public static TranslateAnimation createBounceAnimation(boolean isSimpleFormat){
        // The start Y offset is negative, so the animation starts above the view's position. The
        // dp value is converted to pixels using the application context.
        TranslateAnimation jumpAnim = new TranslateAnimation(0, 0,
                DensityUtils.dpToPx(BaseApplication.getAppContext(), isSimpleFormat ? -50 :-20), 0);
        jumpAnim.setInterpolator(new OvershootInterpolator());
        jumpAnim.setDuration(500);
        jumpAnim.setRepeatCount(Animation.INFINITE);
        jumpAnim.setRepeatMode(Animation.REVERSE);
        return jumpAnim;
    }
}
