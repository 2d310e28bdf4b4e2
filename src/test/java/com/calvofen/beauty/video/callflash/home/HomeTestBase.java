/*
 * Gives each home test the same starting state: privacy consent stored, the catalog URL pointed at
 * a local address, and the app's start work finished before any activity is built. The helpers
 * start Main2Activity through its full lifecycle and read the intents it started, in order.
 */
package com.calvofen.beauty.video.callflash.home;

import static com.calvofen.beauty.video.callflash.Waits.awaitStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import pref.store.util.core.PreferenceUtil;

/** What the home tests share: consent given, the catalog on localhost, the app's start done. */
abstract class HomeTestBase {
    Application app;

    @Before
    public void prepare() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // Stored consent keeps the privacy dialog from covering the home screen.
        PreferenceUtil.putString(app, "is_authorized", "authorized", "true");
        ConfigPrefs.getInstance(app).putString(FlashVideoManager.catalogUrlKey, "http://127.0.0.1:9/");
        // Blocks until the start work ends, so the tests see its files and settings.
        awaitStart();
    }

    Main2Activity startHome(Intent intent) {
        return Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
    }

    /** The next activity started anywhere in the app. */
    Intent nextStarted() {
        // Each call takes one intent off the queue and gives null when none is left, so reads must
        // follow the order of starts.
        return shadowOf(app).getNextStartedActivity();
    }

    static String target(Intent intent) {
        // Works only for explicit intents, because a null component throws.
        return intent.getComponent().getClassName();
    }
}
