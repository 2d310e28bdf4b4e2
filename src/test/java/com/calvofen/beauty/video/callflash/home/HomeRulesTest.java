/*
 * Checks two rules. The "times" value in the "inapp" preferences counts home starts, and a value
 * that is not a number is kept rather than reset or failing the start. Navigation-bar detection
 * follows the qemu.hw.mainkeys property: "1" means no bar and "0" means a bar.
 */
package com.calvofen.beauty.video.callflash.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvofen.beauty.video.callflash.ui.Main2Activity;
import com.calvofen.beauty.video.callflash.util.NavigationBarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import pref.store.util.core.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest extends HomeTestBase {
    @Test
    public void launchCounterCountsOpensAndKeepsABadValue() {
        Intent home = new Intent(app, Main2Activity.class);
        startHome(home);
        assertEquals("1", PreferenceUtil.getString(app, "inapp", "times"));
        startHome(home);
        assertEquals("2", PreferenceUtil.getString(app, "inapp", "times"));
        // "x" cannot be counted, so the test expects the next start to leave it untouched.
        PreferenceUtil.putString(app, "inapp", "times", "x");
        startHome(home);
        assertEquals("x", PreferenceUtil.getString(app, "inapp", "times"));
    }

    @Test
    public void navigationBarFollowsTheMainkeysProperty() {
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(NavigationBarUtil.hasNavigationBar(app));
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(NavigationBarUtil.hasNavigationBar(app));
    }
}
