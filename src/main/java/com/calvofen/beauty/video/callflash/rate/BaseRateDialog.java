/*
 * Base for the rating dialogs. It strips the window title and background, blocks cancel on outside
 * touch, and routes the back key through the overridable onBackKey into dismiss. Subclasses hold a
 * dismiss listener and a rate listener, both set by chained setters, and report analytics through
 * logRateEvent, which tags each event with the first-day variant suffix. dismiss tells the dismiss
 * listener about the close after a short delay on the main thread, except in RateDialog, which
 * relays closings itself. It then clears the rate listener.
 */
package com.calvofen.beauty.video.callflash.rate;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public abstract class BaseRateDialog extends DialogFragment implements RateDialogView {

    public static boolean showOnNextResume;
    protected DismissListener dismissListener;
    protected RateListener rateListener;

    /**
     * Event names get RateTracker's suffix, so "rate_later" is logged as "rate_later_new" within
     * the first day and as "rate_later_old" after it.
     */
    protected void logRateEvent(String event) {
        FirebaseAnalytics.getInstance(BaseApplication.getAppContext()).logEvent(event + RateTracker.getVariantSuffix(), null);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Returns this so the call can be chained with setRateListener and show; the listener is read
     * only when the dialog is dismissed, not when it is set.
     */
    public BaseRateDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Declared to return RateDialogView, so callers that need a subtype cast the result, as
     * RateDialog does when it builds child dialogs.
     */
    public RateDialogView setRateListener(RateListener rateListener) {
        this.rateListener = rateListener;
        return this;
    }

    @Override
    public void dismiss() {
        // RateDialog is left out because it forwards closings through its own onDismiss; notifying
        // here as well would tell its caller twice.
        if (!(this instanceof RateDialog)) {
            if (this.dismissListener != null) {
                // Notify the listener shortly after on the main thread
                Observable.timer(100L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long tick) {
                                // The field is read when the timer fires, about 100 ms after
                                // dismiss, not when the timer was scheduled.
                                BaseRateDialog.this.dismissListener.onDismiss();
                            }
                        });
            }
        }
        super.dismiss();
        // Only the rate listener is cleared; the dismiss listener is kept for the pending timer.
        rateListener = null;
    }

    @Override
    public void showToast(final String message, final int duration) {
        // Skipped when the dialog is detached or its activity is closing; runOnUiThread lets
        // presenter code call this from any thread.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        public void run() {
                            Toast.makeText(BaseApplication.getAppContext(), message, duration).show();
                        }
                    }
            );
        }
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        // Uses the subclass's simple name as the fragment tag, e.g. "RateFeedbackDialog".
        show(fragmentManager, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this runs before
        // subclasses inflate their layouts.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener receives both key-down and key-up; back is handled once, on key-up,
                // and closes through dismiss so the dismiss listener hears of it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Action-down events also return true below, so the dialog's default back
                    // handling never sees either half of the press.
                    if (event.getAction() == KeyEvent.ACTION_UP && !onBackKey()) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returning false closes the dialog through dismiss. Subclasses call super to keep that.
     */
    protected boolean onBackKey() {
        // Returning true instead keeps the dialog open; the key is consumed either way.
        return false;
    }
}
