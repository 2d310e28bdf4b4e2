// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the SDK is not served):
// a request carrying no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
