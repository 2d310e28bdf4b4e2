/*
 * Checks the ad paths. The home screen's exit ad view opens a splash that shows an image and
 * closes after 2000 ms, and a second splash leaves the held ad unshown. showAdWithListener must
 * also always let the caller go on. With no ad loaded, it reports only "closed". A loaded ad
 * reports opened, impression and closed. An ad over a finishing activity still ends with "closed".
 */
package com.calvofen.beauty.video.callflash.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.ad.AdManager;
import com.calvofen.beauty.video.callflash.ui.AdLoadActivity;
import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pref.store.util.core.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void exitAdViewOpensSplashThatClosesAfterTwoSeconds() throws Exception {
        // Stored consent keeps the privacy dialog from covering the home screen.
        PreferenceUtil.putString(Home.app(), "is_authorized", "authorized", "true");
        Home.start().findViewById(R.id.exit_ad_view).performClick();
        Intent open = Home.nextStarted();
        assertEquals(AdLoadActivity.class.getName(), open.getComponent().getClassName());

        AdLoadActivity splash = Robolectric.buildActivity(AdLoadActivity.class, open).setup().get();
        ImageView image = splash.findViewById(R.id.splash_image);
        // Runs the main looper up to 100 times, with a 20 ms sleep between rounds (about 2 s in
        // all), until the image arrives.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Home.idle(); // Glide decodes on its own threads
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());
        // At 1900 ms the splash is still open, and the next 100 ms reach 2000 ms, when it
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());

        // On a later splash, with no remote roll, the ad loaded meanwhile is not shown.
        Field currentAd = AdManager.class.getDeclaredField("currentAd");
        currentAd.setAccessible(true);
        Object held = currentAd.get(AdManager.getInstance());
        assertNotNull(held);
        AdLoadActivity again = Robolectric.buildActivity(AdLoadActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(again.isFinishing());
        // The same object is still held, so this splash did not show it.
        assertSame(held, currentAd.get(AdManager.getInstance()));
    }

    @Test
    public void withoutALoadedAdTheCallerGoesOnAndALoadedOneIsShownThenClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        AdListener listener = new AdListener() {
            public void onAdOpened() { events.add("opened"); }
            public void onAdImpression() { events.add("impression"); }
            public void onAdClosed() { events.add("closed"); }
        };
        AdManager.getInstance().showAdWithListener(activity, null); // uses up any ad held
        AdManager.getInstance().showAdWithListener(activity, listener);
        // With no ad held, the listener hears only "closed", which is what lets the caller
        // continue.
        assertEquals(Arrays.asList("closed"), events);

        Home.idle(); // the next load arrives
        events.clear();
        AdManager.getInstance().showAdWithListener(activity, listener);
        Home.idle();
        // A loaded ad reports its events in this order.
        assertEquals(Arrays.asList("opened", "impression", "closed"), events);

        // An ad that fails to show, over a closing screen, still lets the caller go on.
        Home.idle();
        events.clear();
        // Finishing the activity first makes the ad fail to show over it.
        activity.finish();
        AdManager.getInstance().showAdWithListener(activity, listener);
        Home.idle();
        assertEquals(Arrays.asList("closed"), events);
    }
}
