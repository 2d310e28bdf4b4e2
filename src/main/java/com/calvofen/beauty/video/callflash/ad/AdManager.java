/*
 * Keeps one shared AdManager that works through a queue of interstitial wrappers, loading one at a
 * time and holding the loaded one in currentAd. The constructor only fills the queue, so nothing
 * loads until loadNext or a show call runs. Showing clears currentAd and starts the next load. A
 * failed load polls the next queued wrapper, and the queue is refilled with three new wrappers
 * whenever it is empty.
 */
package com.calvofen.beauty.video.callflash.ad;

import android.app.Activity;
import android.content.Context;

import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.google.android.gms.ads.AdListener;

import java.util.LinkedList;
import java.util.Queue;

public class AdManager {

    static AdManager instance = null;
    Queue<InterstitialAdWrapper> adQueue = new LinkedList<>();
    InterstitialAdWrapper currentAd;
    Context context = BaseApplication.getAppContext();

    private AdManager() {
        enqueueAds();
    }

    public static AdManager getInstance() {
        if(instance == null) instance = new AdManager();
        return instance;
    }

    private void enqueueAds() {
        InterstitialAdWrapper ad = new InterstitialAdWrapper("YOUR_AD_UNIT_ID_1");
        adQueue.add(ad);
        ad = new InterstitialAdWrapper("YOUR_AD_UNIT_ID_2");
        adQueue.add(ad);
        ad = new InterstitialAdWrapper("YOUR_AD_UNIT_ID_3");
        adQueue.add(ad);
    }

    public void loadNext() {
        // Example: from three queued, three failed loads drain the queue, and the fourth call
        // enqueues three more before it polls.
        if(adQueue.size() == 0 ) enqueueAds();

        if(currentAd == null) {
            InterstitialAdWrapper next = adQueue.poll();
            if(next!=null)
            next.load(this.context, new AdLoadListener());
        }
    }

    public void showAd(Activity act) {
        showAdWithListener(act,null);
    }

    public void showAdWithListener(Activity activity, AdListener adListener) {
        if(currentAd != null) {
            currentAd.show(activity, adListener);
        }
        else {
            // With no loaded ad the listener is closed right away, so a caller waiting for
            // onAdClosed still goes on.
            if(adListener != null ) adListener.onAdClosed();
        }
        currentAd = null;

        this.loadNext();
    }

    class AdLoadListener implements InterstitialAdWrapper.AdLoadCallback {
        @Override
        public void onLoaded(InterstitialAdWrapper ad) {
            currentAd = ad ;
        }

        @Override
        public void onLoadFailed(int code) {
            loadNext();
        }
    }
}
