/*
 * Checks what back on the home screen does, depending on the permissions granted. Notification
 * access is always turned on. Without the phone-state and contacts permissions, the first back
 * shows a prompt, and its button opens this app's details settings and then the permission guide.
 * The next back skips the prompt and opens the exit screen, whose buttons return home or go to the
 * launcher. With both permissions granted, back opens the exit screen at once.
 */
package com.calvofen.beauty.video.callflash.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.ad.ExitActivity;
import com.calvofen.beauty.video.callflash.functions.main.PermissionGuideActivity;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExitFlowTest extends HomeTestBase {
    /**
     * Writes the secure setting that lists this package's component, so the app sees notification
     * access as granted and only the runtime permissions decide the flow.
     */
    private void enableNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.Listener");
    }

    @Test
    public void missingCallPermissionsPromptOnceThenGuideThenExit() {
        enableNotificationAccess();
        Main2Activity home = startHome(new Intent(app, Main2Activity.class));
        // Neither runtime permission is granted here, so back shows the prompt and leaves home
        // running.
        home.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(home.isFinishing());

        ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(prompt.isShowing());
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        // The guide is started after the settings page, so the main looper is run through 200 ms
        // before the next intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent guideIntent = nextStarted();
        assertEquals(PermissionGuideActivity.class.getName(), target(guideIntent));
        PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class, guideIntent).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single touch-down at (1, 1) is enough to close the guide.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(guide.isFinishing());

        home.onBackPressed();
        // The latest dialog is still the old prompt, so the second back shows none and finishes
        // home instead.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertTrue(home.isFinishing());
        Intent exitIntent = nextStarted();
        assertEquals(ExitActivity.class.getName(), target(exitIntent));
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        exit.findViewById(R.id.continueButton).performClick();
        // Continue starts the home screen again.
        assertEquals(Main2Activity.class.getName(), target(nextStarted()));
        assertTrue(exit.isFinishing());

        // A fresh exit screen is built from the same intent because the first one is already
        // finishing.
        exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        exit.findViewById(R.id.exitButton).performClick();
        Intent launcher = nextStarted();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(exit.isFinishing());
    }

    @Test
    public void withEverythingGrantedBackGoesStraightToExit() {
        enableNotificationAccess();
        // With both runtime permissions granted, no prompt is expected.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        Main2Activity home = startHome(new Intent(app, Main2Activity.class));
        Dialog before = ShadowDialog.getLatestDialog();
        home.onBackPressed();
        // Comparing with the dialog seen before back proves that back opened no new one.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(ExitActivity.class.getName(), target(nextStarted()));
        assertTrue(home.isFinishing());
    }
}
