/*
 * Checks LaunchActivity. On a first start it stores firstStart and enable as false, and its
 * privacy link opens the policy page in a web view. After 4000 ms of looper time it opens home and
 * finishes itself. On a later start, a stored enable of true is kept.
 */
package com.calvofen.beauty.video.callflash.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.functions.main.LaunchActivity;
import com.calvofen.beauty.video.callflash.functions.main.PrivacyPolicyActivity;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends HomeTestBase {
    @Test
    public void firstStartPrivacyLinkThenHomeAfterFourSeconds() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ConfigPrefs prefs = ConfigPrefs.getInstance(app);
        // The default is true, so false proves the value was written.
        assertFalse(prefs.getBoolean("firstStart", true));
        assertFalse(prefs.getBoolean("enable", true));

        launch.findViewById(R.id.tv_privacy_policy).performClick();
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, nextStarted()).setup().get();
        WebView page = policy.findViewById(R.id.wv_gdpr);
        assertEquals("http://policy.example/PrivacyPolicy/", shadowOf(page).getLastLoadedUrl());

        // At 3900 ms the splash is still open, and another 100 ms brings it to 4000 ms, when home
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertFalse(launch.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Main2Activity.class.getName(), target(nextStarted()));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void laterStartKeepsTheStoredSwitch() {
        ConfigPrefs prefs = ConfigPrefs.getInstance(app);
        // Marking a start as not the first one keeps the first-start defaults from overwriting the
        // stored switch.
        prefs.putBoolean("firstStart", false);
        prefs.putBoolean("enable", true);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(prefs.getBoolean("enable", false));
    }
}
