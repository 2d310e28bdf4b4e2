/*
 * Runs the rating flow's logic between three views. host offers the first choice: onLoveClicked
 * opens the star view and onNowayClicked opens the feedback view, and each one dismisses host. The
 * star view, bound through onLoveClicked or bindRateView, loops a frame animation until a rating
 * arrives. It then lights the chosen stars, waits about a second off the main thread and
 * dismisses, opening the store for five stars. The feedback view reports reasons into a six-slot
 * answer array, which onSubmitFeedback turns into a mail body for feedbackSender. rateView,
 * feedbackView, host and animator are shared state, so the callbacks must come in this order.
 */
package com.calvofen.beauty.video.callflash.rate;

import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RatePresenter implements RateListener {
    private RateEntryView host;
    private RateStarView rateView;
    private RateFeedbackView feedbackView;
    private RateActions feedbackSender;

    private ValueAnimator animator;

    /**
     * Slot reason-1 holds the answer text for reasons 1 to 6, or null when that reason is not
     * selected; a reason outside 1..6 throws ArrayIndexOutOfBoundsException.
     */
    private String[] selectedAnswers;

    public RatePresenter(RateEntryView host) {
        this.host = host;
        feedbackSender = new RateManager(this);
        selectedAnswers = new String[6];
    }

    @Override
    public void onStarViewCreated() {
        // All five stars are selected and animated at once when the dialog opens, before any
        // rating.
        rateView.selectStarOne();
        rateView.selectStarTwo();
        rateView.selectStarThree();
        rateView.selectStarFour();
        rateView.selectStarFive();

        // Cancelling the previous animator keeps a second onStarViewCreated from leaving two loops
        // that both write frames.
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofInt(animationFrames);
        animator.setDuration(1500);
        animator.setStartDelay(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames come from the elapsed fraction, not the animated value. With 30 frames,
                // fraction 0.5 rounds to index 15 (rate_frame_16) and each frame lasts about
                // 1500/30 = 50 ms. A fraction that rounds to 30 is skipped because it lies past
                // the last index.
                float animatedFraction = animation.getAnimatedFraction();
                int frameCount = animationFrames.length;
                int roundedFrameIndex = Math.round(animatedFraction * frameCount);
                if (roundedFrameIndex < frameCount)
                    rateView.showFrame(animationFrames[roundedFrameIndex]);
            }
        });
        // Loops until onStarSelected or onNoThanksClicked cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    @Override
    public void onRateLater() {
        feedbackView.dismiss();
    }

    @Override
    public void onStarSelected(final int stars) {
        // Stop the idle loop first, or it would make the thanks image visible again right after
        // hideFrame hides it.
        if (animator != null)
            animator.cancel();
        rateView.hideFrame();
        rateView.clearStars();

        // Only five stars mark the prompt never to show again and may add the store toast; one to
        // four stars get a short thanks toast.
        if (stars == 5) {
            feedbackSender.neverShowAgain();
            if (RateManager.shouldShowStarToast(BaseApplication.getAppContext())) {
                rateView.showToast("Please give us 5 stars in Google Play", Toast.LENGTH_LONG);
                FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent("rate_5star_toast" + RateTracker.getVariantSuffix(), null);
            }
        } else {
            rateView.showToast("Thanks for your rate", Toast.LENGTH_SHORT);
        }

        // Emits 1..stars on an io thread and selects each star on the main thread. The emissions
        // follow each other with no delay, so the stars light almost together, and the 1 s sleep
        // then holds them before completion. stars 0 emits nothing, and values above 5 reach the
        // default case.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                for (int i = 1; i <= stars; i++) {
                    emitter.onNext(i);
                }
                Thread.sleep(1000);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {

                    @Override
                    public void accept(Integer star) {
                        switch (star) {
                            case 1:
                                rateView.selectStarOne();
                                break;
                            case 2:
                                rateView.selectStarTwo();
                                break;
                            case 3:
                                rateView.selectStarThree();
                                break;
                            case 4:
                                rateView.selectStarFour();
                                break;
                            case 5:
                                rateView.selectStarFive();
                                break;
                            default:
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error still closes the dialog, without opening the store.
                        rateView.dismiss();
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        // The store opens only after the one-second pause, just before the dialog
                        // is dismissed.
                        if (stars == 5)
                            feedbackSender.openStore();
                        rateView.dismiss();
                    }
                });
    }

    @Override
    public void onReasonDeselected(int reason, String answer) {
        // Clearing the slot drops that reason from the next onSubmitFeedback; answer is not used
        // here.
        selectedAnswers[reason - 1] = null;
    }

    @Override
    public void onLoveClicked() {
        // The star view is created through host, so this must run while host is still set.
        rateView = host.createStarView(this);
        rateView.show(host.getFragmentManager());
        FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent("rate_star_show" + RateTracker.getVariantSuffix(), null);
        host.dismiss();
        // host is null from here on, so neither onNowayClicked nor another onLoveClicked may
        // follow on this presenter.
        host = null;
    }

    @Override
    public void onSubmitFeedback() {
        StringBuilder feedbackBody = new StringBuilder();
        // Appends each non-null answer in slot order after a <br>; answers A in slot 1 and B in
        // slot 5 give "<br>A<br>B".
        for (int i = 0; i < selectedAnswers.length; i++) {
            String answer = selectedAnswers[i];
            if (answer != null) {
                feedbackBody.append("<br>").append(answer);
                Map<String,String> params=new HashMap<>();
                switch (i){
                    case 0:
                        params.put("child","Crash unexpected");
                        break;
                    case 1:
                        params.put("child","Too much ads");
                        break;
                    case 2:
                        params.put("child","Don't like call theme style");
                        break;
                    case 3:
                        params.put("child","Poor design experience");
                        break;
                    case 4:
                        params.put("child","Need more functions");
                        break;
                    case 5:
                        params.put("child","Other");
                        break;
                }
            }
        }

        // When nothing is selected, a toast is shown and the feedback view stays open so the user
        // can pick a reason.
        if (feedbackBody.toString().length() == 0) {
            feedbackView.showToast("Please select the question you want to feedback", Toast.LENGTH_SHORT);
        } else {
            String model = Build.MODEL;
            // Stays empty when the package lookup fails, so the mail still goes out with a blank
            // App Version.
            String appVersion = "";
            try {
                appVersion = BaseApplication.getAppContext().getPackageManager()
                        .getPackageInfo(BaseApplication.getAppContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            String osVersion = Build.VERSION.RELEASE;

            StringBuilder systemBody = new StringBuilder();
            systemBody.append("<br>App Version: ").append(appVersion)
                    .append("<br>Phone: ").append(model)
                    .append("<br>System Version: ").append(osVersion).append("<br>");

            // The body is joined with <br> separators: the fixed question, then the selected
            // answers, then the version and device lines.
            feedbackSender.sendFeedback("What issues,If any,are you having with Color Phone Flash?<br>" + feedbackBody + systemBody);
            // The prompt is marked never to show again and the view closed only after a body has
            // been sent.
            feedbackSender.neverShowAgain();
            feedbackView.dismiss();
        }
    }

    @Override
    public void onReasonSelected(int reason, String answer) {
        selectedAnswers[reason - 1] = answer;
    }

    @Override
    public void onNoThanksClicked() {
        // Cancelled before hideFrame for the same reason as in onStarSelected; the stars are left
        // as they are.
        if (animator != null)
            animator.cancel();
        rateView.hideFrame();
        rateView.dismiss();
    }

    @Override
    public void onNowayClicked() {
        // Uses host, so this must come before onLoveClicked sets it to null.
        feedbackView = host.createFeedbackView(this);
        feedbackView.show(host.getFragmentManager());
        FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent("rate_feedback_show" + RateTracker.getVariantSuffix(), null);
        host.dismiss();
    }

    /**
     * Sets the star view without onLoveClicked; it must be set before onStarViewCreated or
     * onStarSelected, which use it with no null check.
     */
    public RateListener bindRateView(RateStarView rateView) {
        this.rateView = rateView;
        return this;
    }

    // Drawable resources shown one after another while the rating dialog is idle
    public static final int[] animationFrames = {
            R.drawable.rate_frame_1,
            R.drawable.rate_frame_2,
            R.drawable.rate_frame_3,
            R.drawable.rate_frame_4,
            R.drawable.rate_frame_5,
            R.drawable.rate_frame_6,
            R.drawable.rate_frame_7,
            R.drawable.rate_frame_8,
            R.drawable.rate_frame_9,
            R.drawable.rate_frame_10,
            R.drawable.rate_frame_11,
            R.drawable.rate_frame_12,
            R.drawable.rate_frame_13,
            R.drawable.rate_frame_14,
            R.drawable.rate_frame_15,
            R.drawable.rate_frame_16,
            R.drawable.rate_frame_17,
            R.drawable.rate_frame_18,
            R.drawable.rate_frame_19,
            R.drawable.rate_frame_20,
            R.drawable.rate_frame_21,
            R.drawable.rate_frame_22,
            R.drawable.rate_frame_23,
            R.drawable.rate_frame_24,
            R.drawable.rate_frame_25,
            R.drawable.rate_frame_26,
            R.drawable.rate_frame_27,
            R.drawable.rate_frame_28,
            R.drawable.rate_frame_29,
            R.drawable.rate_frame_30,
    };
}
