/*
 * Checks the rating gate in RateManager with remote config on its defaults. Also covers three
 * helpers: the chance check that takes a number as a string, the 800 ms click guard keyed by id,
 * and the tracker that keeps the first open time and labels the user new or old from it.
 */
package com.calvofen.beauty.video.callflash.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pref.store.util.core.PreferenceUtil;

/** Remote config holds no values here, so every gate runs on its default. */
@RunWith(RobolectricTestRunner.class)
public class RateRulesTest {
    /**
     * Robolectric gives each test a fresh application, so the counters used below start from
     * nothing.
     */
    private final Context app = Home.app();

    @Test
    public void shouldShowRateGates() {
        assertFalse("no in-app event yet, rate time 1", RateManager.shouldShowRate(app));
        RateManager.recordInAppShow(app);
        assertFalse("no share page yet", RateManager.shouldShowRate(app));
        RateManager.incrementSharePageTimes(app);
        assertTrue(RateManager.shouldShowRate(app));
        // Once both conditions hold, consecutive checks alternate: true, false, true.
        assertFalse("again time 2: the next check waits", RateManager.shouldShowRate(app));
        assertTrue(RateManager.shouldShowRate(app));

        // The daily maximum is written into the preference the gate reads, and the assertion
        // message puts the refusal down to that limit of 4.
        PreferenceUtil.putString(app, "RATE_DIALOG", "rate_max_times_pday", "4");
        assertFalse("daily limit 4", RateManager.shouldShowRate(app));
        RateManager.resetMaxTimesPerDay(app);
        RateManager.recordInAppShow(app);
        // Even after the per-day count is reset, a second in-app show still fails the gate; per
        // the message, the rate time matches only the first event.
        assertFalse("the second in-app event no longer matches rate time 1", RateManager.shouldShowRate(app));
    }

    @Test
    public void chanceHitsOnlyWithinItsNumber() {
        // The loop runs 50 times because the check involves chance: with a range of 100, "100"
        // must always hit and "0" must never hit.
        for (int i = 0; i < 50; i++) {
            assertTrue(RateChance.isChanceHit(100, "100"));
            assertFalse(RateChance.isChanceHit(100, "0"));
        }
        assertFalse(RateChance.isChanceHit(100, "-5"));
        // A negative or null chance string counts as a miss, not an error.
        assertFalse(RateChance.isChanceHit(100, null));
    }

    @Test
    public void clickGuardDropsARepeatWithin800ms() throws Exception {
        assertTrue(ClickGuard.isAcceptedClick(11));
        // An immediate repeat of id 11 is dropped, while the different id 12 is accepted straight
        // away.
        assertFalse(ClickGuard.isAcceptedClick(11));
        assertTrue(ClickGuard.isAcceptedClick(12));
        // After 801 ms, just past the 800 ms window, the same id 12 is accepted again.
        Thread.sleep(801);
        assertTrue(ClickGuard.isAcceptedClick(12));
    }

    @Test
    public void trackerKeepsTheFirstOpenAndNamesTheDay() {
        // With no stored first open, the suffix is "_new".
        assertEquals("_new", RateTracker.getVariantSuffix());
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        PrefsHelper.putString(app, "first_open", String.valueOf(twoDaysAgo));
        // recordFirstOpen must keep an earlier stored value rather than overwrite it; a first open
        // two days back then yields "_old".
        RateTracker.recordFirstOpen();
        assertEquals(String.valueOf(twoDaysAgo), PrefsHelper.getString(app, "first_open"));
        assertEquals("_old", RateTracker.getVariantSuffix());
    }
}
