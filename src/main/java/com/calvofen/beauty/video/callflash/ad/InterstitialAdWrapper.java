package com.calvofen.beauty.video.callflash.ad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Wraps one ad unit id and at most one loaded InterstitialAd.
 */
public class InterstitialAdWrapper {

    private final String adUnitId;
    private InterstitialAd interstitialAd;

    public InterstitialAdWrapper(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Asynchronous, and callback may be null. The ad is stored before onLoaded runs, so show works
     * from inside the callback.
     */
    public void load(Context context,  final AdLoadCallback callback) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;
                        if(callback != null) {
                            callback.onLoaded(InterstitialAdWrapper.this);
                        }
                    }

                    // A failed load drops any earlier ad and passes only the error code on.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        if(callback != null) callback.onLoadFailed(loadAdError.getCode());
                    }
                });
    }

    /**
     * Does nothing when no ad is loaded, and the listener is then never called. SDK events are
     * mapped onto AdListener: shown becomes onAdOpened, dismissed or failed to show becomes
     * onAdClosed.
     */
    public void show(Activity activity, final AdListener listener) {
        if (interstitialAd != null) {
            // The callback is set before show so it receives every event of this showing.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    if(listener!=null) listener.onAdClicked();
                }

                // After dismissal the wrapper holds no ad and must be loaded again before another
                // show.
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    interstitialAd = null;
                    if(listener!=null) listener.onAdClosed();
                }

                // A failed show closes too, so a caller waiting for onAdClosed goes on.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    interstitialAd = null;
                    if(listener!=null) listener.onAdClosed();
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    if(listener!=null) listener.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    if(listener!=null) listener.onAdOpened();
                }
            });
            interstitialAd.show(activity);

        }
    }

    public interface AdLoadCallback {
        void onLoaded(InterstitialAdWrapper ad);

        void onLoadFailed(int code);
    }
}
