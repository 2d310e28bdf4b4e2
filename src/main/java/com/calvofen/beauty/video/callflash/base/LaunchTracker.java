/*
 * Tracks whether the user is new today and logs Firebase events with a "_new" or "_old" suffix.
 * recordFirstLaunch, called on BaseApplication's background thread, stores the first date and a
 * millisecond timestamp under the "temp" prefs group on the first launch and sets newUserToday for
 * that calendar day. getTimeSlot turns the stored timestamp into a 24-hour bucket label.
 */
package com.calvofen.beauty.video.callflash.base;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pref.store.util.core.PreferenceUtil;

public class LaunchTracker {
    public static boolean newUserToday;

    public static void logEvent(String event) {
        // Events logged before recordFirstLaunch has set the flag get "_old".
        String suffix = isNewUser() ? "_new" : "_old";
        FirebaseAnalytics.getInstance(getAppContext()).logEvent(event + suffix, null);
    }

    public static void logScreen(String screen) {
    }

    public static void addParam(String event, String name, String value) {
        Map<String, String> eventValues = new HashMap<>();
        eventValues.put(name, value);
    }

    private static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getTimeSlot(Context context) {
        String firstLaunchTime = PreferenceUtil.getString(context, "temp", "firstdatetime");
        if (firstLaunchTime == null || firstLaunchTime.isEmpty()) {
            // With no stored timestamp the result is the first bucket, "0_24".
            return "0_24";
        }
        Date now = new Date();
        long nowMillis = now.getTime();
        long firstLaunchMillis = Long.parseLong(firstLaunchTime);
        long elapsedMillis = nowMillis - firstLaunchMillis;
        // Whole days since the first launch, as a range of hours: day 1 (30 hours) gives "24_48".
        int days = (int) (elapsedMillis / (24 * 60 * 60 * 1000L));
        return days * 24 + "_" + ((days + 1) * 24);
    }

    private static Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    private static boolean isNewUser() {
        return newUserToday;
    }

    public static void recordFirstLaunch(Context context) {
        Date date = new Date();

        String today = formatDate(date, "yyyy-MM-dd");
        String firstDay = PreferenceUtil.getString(context, "temp", "firstdate");
        // A null firstdate means no launch has been recorded, so the user is marked new and both
        // the date and the timestamp read by getTimeSlot are saved.
        if (firstDay == null) {
            newUserToday = true;
            PreferenceUtil.putString(context, "temp", "firstdate", today);

            PreferenceUtil.putString(context, "temp", "firstdatetime", "" + date.getTime());
        } else {
            // Later launches on the same yyyy-MM-dd day still count as new; on any other day
            // newUserToday keeps its default of false.
            if (today.equals(firstDay)) {
                newUserToday = true;
            }
        }
    }
}
