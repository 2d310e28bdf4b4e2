package com.calvofen.beauty.video.callflash.rate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.calvofen.beauty.video.callflash.Waits;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home screen as the tests of this package start it: catalog on localhost, a theme applied. */
final class Home {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Main2Activity start() {
        Waits.awaitStart();
        ConfigPrefs.getInstance(app()).putString(FlashVideoManager.catalogUrlKey, "http://127.0.0.1:9/");
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop what the home screen started itself
        }
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the phone an app for intents of this action and scheme (a store, a mail app). */
    static void handle(String action, String scheme) throws Exception {
        ComponentName handler = new ComponentName("handler." + scheme, "Handler");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
