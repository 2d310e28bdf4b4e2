/*
 * Splits users by install age for analytics. The first-open time stored in preferences decides
 * whether event names get "_new" or "_old". Separate keys keep the latest call-event and
 * in-app-event times.
 */
package com.calvofen.beauty.video.callflash.rate;

import android.text.format.DateUtils;

import com.calvofen.beauty.video.callflash.base.BaseApplication;

public class RateTracker {

    public static String getVariantSuffix(){
        return isWithinFirstDay() ? "_new" : "_old";
    }

    public static boolean isWithinFirstDay() {
        String firstOpen = PrefsHelper.getString(BaseApplication.getAppContext(), "first_open");
        // A missing first-open value counts as the first day, so events logged before
        // recordFirstOpen runs get "_new".
        if (firstOpen == null || firstOpen.length() <= 1) {
            return true;
        }
        // DAY_IN_MILLIS is 86,400,000, so a first open exactly 24 hours ago still counts as new.
        return System.currentTimeMillis() - Long.parseLong(firstOpen) <= DateUtils.DAY_IN_MILLIS;
    }

    public static void recordFirstOpen() {
        String firstOpen = PrefsHelper.getString(BaseApplication.getAppContext(), "first_open");
        // Writes only when no value is stored, so later calls keep the first time.
        if (firstOpen == null || firstOpen.length() <= 1) {
            long time = System.currentTimeMillis();
            PrefsHelper.putString(BaseApplication.getAppContext(), "first_open", time + "");
        }
    }

    public static void recordEventTime(boolean isCallEvent) {
        long time = System.currentTimeMillis();

        if (isCallEvent) {
            // Only the latest time of each kind is kept, overwriting the previous one.
            PrefsHelper.putString(BaseApplication.getAppContext(), "callevent", time + "");
        } else {
            PrefsHelper.putString(BaseApplication.getAppContext(), "inappevent", time + "");
        }
    }
}
