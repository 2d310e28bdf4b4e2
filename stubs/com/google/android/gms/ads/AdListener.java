// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (the SDK is not served):
// ad events, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }
}
