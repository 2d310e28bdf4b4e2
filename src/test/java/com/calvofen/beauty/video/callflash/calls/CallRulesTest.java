/*
 * Checks single rules in isolation: CallRecord equality and counting, LaunchTracker's day slot,
 * the after-call screen's text for each kind of call, and that the after-call screen adds one
 * catalog listener and drops it on destroy. Each test builds its own state. Only the time-slot
 * test waits for the start thread, because it rewrites the launch time that thread records.
 */
package com.calvofen.beauty.video.callflash.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.Waits;
import com.calvofen.beauty.video.callflash.base.LaunchTracker;
import com.calvofen.beauty.video.callflash.bean.CallRecord;
import com.calvofen.beauty.video.callflash.functions.main.CallBackActivity;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import pref.store.util.core.PreferenceUtil;

/** The rules the call jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    @Test
    public void callRecordsOfOneNumberShareARowAndCount() {
        // Two records of one number with different times are equal, so equality goes by number
        // alone.
        CallRecord first = new CallRecord("555-0199");
        first.setTime(1000);
        CallRecord again = new CallRecord("555-0199");
        again.setTime(2000);
        assertEquals(first, again);
        assertNotEquals(first, new CallRecord("555-0101"));
        // A new record counts 1, and increment adds one.
        assertEquals(1, first.getCount());
        first.increment();
        assertEquals(2, first.getCount());
    }

    @Test
    public void timeSlotIsTheDaySinceFirstLaunch() {
        Context app = RuntimeEnvironment.getApplication();
        // Waiting first keeps the start thread's own write of the launch time from landing after
        // the test's writes.
        Waits.awaitStart();
        // An empty launch time reads as the first day.
        PreferenceUtil.putString(app, "temp", "firstdatetime", "");
        assertEquals("0_24", LaunchTracker.getTimeSlot(app));
        // 30 * 3600 * 1000 = 108,000,000 ms back falls in the second 24-hour window, so the slot
        // is "24_48".
        long thirtyHoursAgo = System.currentTimeMillis() - 30 * 3600 * 1000L;
        PreferenceUtil.putString(app, "temp", "firstdatetime", String.valueOf(thirtyHoursAgo));
        assertEquals("24_48", LaunchTracker.getTimeSlot(app));
    }

    @Test
    public void afterCallScreenShowsRingOrTalkTime() {
        Calendar noon = Calendar.getInstance();
        // A fixed time of 12:05, so the clock shown reads "12:05 PM" in every run.
        noon.set(2024, Calendar.JANUARY, 15, 12, 5, 0);
        long t = noon.getTimeInMillis();

        // Answered: talk time is end minus answer, 65,900 ms, shown as 65 seconds, so the seconds
        // are truncated, not rounded.
        CallBackActivity answered = show(true, true, t, t, t + 65900);
        assertEquals("Accepted call", text(answered, R.id.state));
        assertEquals("12:05 PM,Calling 65 seconds", text(answered, R.id.detail));

        // Missed: with no answer, the time counts from the first ring, 7,000 ms = 7 seconds, shown
        // as ring time.
        CallBackActivity missed = show(true, false, t, 0, t + 7000);
        assertEquals("Missed call", text(missed, R.id.state));
        assertEquals("12:05 PM,Ring 7 seconds", text(missed, R.id.detail));

        // Outgoing calls hide the detail line.
        CallBackActivity outgoing = show(false, false, t, t, t);
        assertEquals("Outgoing call", text(outgoing, R.id.state));
        assertEquals(View.GONE, outgoing.findViewById(R.id.detail).getVisibility());
    }

    @Test
    public void afterCallScreenWaitsOnTheCatalogOnceAndNotAfterItCloses() throws Exception {
        // Reads FlashVideoManager's private listener list by reflection and keeps its size before
        // the screen is built.
        Field field = FlashVideoManager.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> waiting = (List<?>) field.get(FlashVideoManager.getInstance(RuntimeEnvironment.getApplication()));
        int before = waiting.size();
        // After setup plus a repeat start, exactly one listener has been added, so a second start
        // must not register again.
        ActivityController<CallBackActivity> screen = Robolectric.buildActivity(CallBackActivity.class).setup();
        screen.newIntent(new Intent());
        assertEquals(before + 1, waiting.size());
        // Destroy must remove it, so a closed screen is not called back when the catalog loads.
        screen.pause().stop().destroy();
        assertEquals(before, waiting.size());
    }

    /**
     * Builds the after-call screen from the extras the call flow sends; all three times are in ms.
     */
    private static CallBackActivity show(boolean incoming, boolean accepted, long first, long answer, long end) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallBackActivity.class)
                .putExtra("phoneNum", "555-0101")
                .putExtra("isIncomingCall", incoming)
                .putExtra("isAcceptCall", accepted)
                .putExtra("mFirstCallTime", first)
                .putExtra("mAnswerCallTime", answer)
                .putExtra("mEndCallTime", end);
        return Robolectric.buildActivity(CallBackActivity.class, intent).setup().get();
    }

    private static String text(CallBackActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
