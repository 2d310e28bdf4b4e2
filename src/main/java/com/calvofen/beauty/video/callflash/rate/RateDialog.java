/*
 * Entry "like" dialog of the rating flow. showIfAllowed picks this dialog or the star dialog using
 * remote-config chances and RateManager's gating; when neither is shown it reports straight back
 * to the caller. The two buttons log an event and pass the click to the RatePresenter made in the
 * constructor, which can ask this dialog for child dialogs through createFeedbackView or
 * createStarView. Each child gets this dialog as its dismiss listener, so the caller's callback
 * hears about the end of the flow once, through onDismiss.
 */
package com.calvofen.beauty.video.callflash.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class RateDialog extends BaseRateDialog implements RateEntryView, BaseRateDialog.DismissListener {

    /**
     * The presenter is bound to this dialog at construction, before showIfAllowed sets the dismiss
     * listener.
     */
    public RateDialog() {
        this.rateListener = new RatePresenter(this);
    }

    /**
     * Every branch either shows a dialog that holds callback as its dismiss listener or calls
     * callback at once. shouldShowRate is reached only after a chance check hits, and it can
     * update stored counters when reached, so the order of these checks changes what gets counted.
     */
    public static void showIfAllowed(final FragmentActivity activity, final DismissListener callback) {
        if (RateManager.shouldShowLikeDialog(activity)) {
            if (RateManager.shouldShowRate(activity)) {
                FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent("rate_like_show" + RateTracker.getVariantSuffix(), null);
                new RateDialog().setDismissListener(callback).show(activity.getSupportFragmentManager());
            } else {
                callback.onDismiss();
            }
        } else {
            if (RateManager.shouldShowRateNew(activity)) {
                if (RateManager.shouldShowRate(activity)) {
                    // The star dialog is shown directly here, with a presenter that has no entry
                    // view and is bound to the star dialog through bindRateView.
                    RateFragment starDialog = new RateFragment();
                    FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent("rate_star_show" + RateTracker.getVariantSuffix(), null);
                    starDialog.setDismissListener(callback).setRateListener(new RatePresenter(null).bindRateView(starDialog)).show(activity.getSupportFragmentManager());
                } else {
                    callback.onDismiss();
                }
            } else {
                callback.onDismiss();
            }
        }
    }

    @Override
    protected boolean onBackKey() {
        FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent("rate_like_back" + RateTracker.getVariantSuffix(), null);
        // No child dialog follows to relay the dismissal, so the caller hears of it here.
        onDismiss();
        return super.onBackKey();
    }

    public void onLoveClicked() {
        FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent("rate_like_love" + RateTracker.getVariantSuffix(), null);
        this.rateListener.onLoveClicked();
    }

    public void onNowayClicked() {
        FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent("rate_like_noway" + RateTracker.getVariantSuffix(), null);
        this.rateListener.onNowayClicked();
    }

    @Override
    public RateFeedbackView createFeedbackView(RateListener rateListener) {
        // The cast relies on setRateListener returning this same dialog instance.
        return (RateFeedbackView) new RateFeedbackDialog().setDismissListener(this).setRateListener(rateListener);
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismissListener = null;
    }

    @Override
    public RateStarView createStarView(RateListener rateListener) {
        return (RateStarView) new RateFragment().setDismissListener(this).setRateListener(rateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called only for its window setup; its returned view is replaced by the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_rate, container);
        view.findViewById(R.id.rate_love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoveClicked();
            }
        });
        view.findViewById(R.id.rate_no_way).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNowayClicked();
            }
        });
        return view;
    }
}
