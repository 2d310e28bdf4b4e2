package com.calvofen.beauty.video.callflash.base;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pref.store.util.core.PreferenceUtil;

public class LaunchTracker {
    public static boolean newUserToday;

    public static void logEvent2(String event) {
        // The suffix depends on newUserToday, which stays false until recordFirstLaunch has run on
        // the startup thread.
        String suffix = isNewUser() ? "_new" : "_old";
        Bundle fbBundle = null;
        FirebaseAnalytics.getInstance(getAppContext()).logEvent(event + suffix, fbBundle);
    }

    public static void logScreen(String screen) {
    }

    public static void addParam(String event, String name, String value) {
        Map<String, String> eventValues = new HashMap<>();
        eventValues.put(name, value);
    }

    /**
     * A new formatter on each call, because SimpleDateFormat is not thread-safe and this is called
     * from a background thread.
     */
    private static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getTimeSlot(Context context) {
        String firstDay0 = PreferenceUtil.getString(context, "temp", "firstdatetime");
        // With no recorded first-launch time the slot is "0_24".
        if (firstDay0 == null || firstDay0.isEmpty()) {
            return "0_24";
        }
        Date today0 = new Date();
        long today_millis0 = today0.getTime();
        // Throws NumberFormatException if the stored value is not a number.
        long firstDay_millis0 = Long.parseLong(firstDay0);
        long diff0 = today_millis0 - firstDay_millis0;
        // Whole days since the first launch, as a range of hours: day 1 (30 hours) gives "24_48".
        int days0 = (int) (diff0 / (24 * 60 * 60 * 1000L));
        return days0 * 24 + "_" + ((days0 + 1) * 24);
    }

    private static Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    private static boolean isNewUser() {
        return newUserToday;
    }

    /**
     * newUserToday is only ever set true here. It holds on the first run and on later runs on the
     * same local calendar day.
     */
    public static void recordFirstLaunch(Context context) {
        Date date = new Date();

        String today0 = formatDate(date, "yyyy-MM-dd");
        String firstDay0 = PreferenceUtil.getString(context, "temp", "firstdate");
        if (firstDay0 == null) {
            newUserToday = true;
            // The day and the exact millis are stored together. getTimeSlot reads the millis.
            PreferenceUtil.putString(context, "temp", "firstdate", today0);

            PreferenceUtil.putString(context, "temp", "firstdatetime", "" + date.getTime());
        } else {
            if (today0.equals(firstDay0)) {
                newUserToday = true;
            }
        }
    }
}
