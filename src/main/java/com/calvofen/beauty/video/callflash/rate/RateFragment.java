/*
 * Shows the star-rating dialog and turns taps into calls on rateListener, while the presenter
 * drives it back through the RateStarView methods. onCreateView binds the five star images and the
 * thanks image, attaches the click handlers, and only then calls rateListener.onStarViewCreated.
 * Every handler goes through ClickGuard, which rejects a second tap on the same view id within 800
 * ms; ClickGuard keeps one static last id, so a tap on any other view in between resets this. The
 * select methods mark a star selected and animate it, clearStars only unselects, and dismiss stops
 * the running animations.
 */
package com.calvofen.beauty.video.callflash.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Dialog that lets the user rate the app with one to five stars.
 */
public class RateFragment extends BaseRateDialog implements RateStarView {

    public ImageView starOne;

    public ImageView starTwo;

    public ImageView starThree;

    public ImageView starFour;

    public ImageView starFive;

    public ImageView thanksImage;

    @Override
    protected boolean onBackKey() {
        // Logs the back event only when ClickGuard accepts this fragment's id, so two back presses
        // within 800 ms log once; the base back handling runs either way.
        if (ClickGuard.isAcceptedClick(getId())) {
            FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent("rate_star_back" + RateTracker.getVariantSuffix(), null);
        }
        return super.onBackKey();
    }

    private void animateSelected(View v) {
        v.setSelected(true);
        // false lets the scale and alpha animations each keep their own interpolator instead of
        // sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        // The star shrinks from 110% back to normal size while fading in from 20% to full alpha,
        // both over 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1, 1.1f, 1);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);
        v.setPivotX(v.getWidth() / 2f);
        v.setPivotY(v.getHeight() / 2f);
        v.startAnimation(animationSet);
    }

    @Override
    public void selectStarFive() {
        animateSelected(starFive);
    }

    @Override
    public void selectStarTwo() {
        animateSelected(starTwo);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the animations stops any star animation that is still running when the dialog
        // closes.
        starOne.clearAnimation();
        starTwo.clearAnimation();
        starThree.clearAnimation();
        starFour.clearAnimation();
        starFive.clearAnimation();
    }

    @Override
    public void showFrame(int drawableRes) {
        thanksImage.setVisibility(View.VISIBLE);
        thanksImage.setImageResource(drawableRes);
    }

    @Override
    public void hideFrame() {
        thanksImage.setVisibility(View.GONE);
    }

    @Override
    public void selectStarThree() {
        animateSelected(starThree);
    }

    @Override
    public void clearStars() {
        // Only the selected state is reset here; the presenter then re-selects the stars one by
        // one.
        starOne.setSelected(false);
        starTwo.setSelected(false);
        starThree.setSelected(false);
        starFour.setSelected(false);
        starFive.setSelected(false);
    }

    @Override
    public void selectStarFour() {
        animateSelected(starFour);
    }

    @Override
    public void selectStarOne() {
        animateSelected(starOne);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_rate, container);
        starOne = view.findViewById(R.id.bg_rate_1);
        starTwo = view.findViewById(R.id.bg_rate_2);
        starThree = view.findViewById(R.id.bg_rate_3);
        starFour = view.findViewById(R.id.bg_rate_4);
        starFive = view.findViewById(R.id.bg_rate_5);
        thanksImage = view.findViewById(R.id.iv_logo);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isAcceptedClick(v.getId())) {
                    onStarClicked(v);
                }
            }
        };
        starOne.setOnClickListener(listener);
        starTwo.setOnClickListener(listener);
        starThree.setOnClickListener(listener);
        starFour.setOnClickListener(listener);
        starFive.setOnClickListener(listener);

        view.findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isAcceptedClick(v.getId())) {
                    onFiveStarClicked();
                }
            }
        });
        // The btn_dislike view closes the dialog through onNoThanksClicked.
        view.findViewById(R.id.btn_dislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isAcceptedClick(v.getId())) {
                    onNoThanksClicked();
                }
            }
        });

        // Called last, after every view and listener is bound, because the presenter at once
        // selects all the stars and starts the frame animation on the thanks image.
        rateListener.onStarViewCreated();
        return view;
    }

    /**
     * Reports a five-star rating through the same listener call as tapping the fifth star, but
     * logs a distinct event name.
     */
    public void onFiveStarClicked() {
        logRateEvent("rate_star_5star_button");
        rateListener.onStarSelected(5);
    }

    public void onNoThanksClicked() {
        logRateEvent("rate_star_onthanks");
        rateListener.onNoThanksClicked();
    }

    public void onStarClicked(View v) {
        // Each star view needs a numeric tag: tag "3" logs rate_star_3star and then reports 3
        // stars, while a non-numeric tag makes parseInt throw.
        logRateEvent("rate_star_" + v.getTag() + "star");
        rateListener.onStarSelected(Integer.parseInt(v.getTag().toString()));
    }
}
