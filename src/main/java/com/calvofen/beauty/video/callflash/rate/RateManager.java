/*
 * Decides whether the rating prompt may be shown and keeps the counters behind that decision,
 * stored as strings in the "RATE_DIALOG" preference group. shouldShowRate reads its limits from
 * Firebase Remote Config and checks them in order: opt-out, in-app count, share-page count, banned
 * SDK versions and device models, lifetime and daily caps, then the gap between shows. Passing
 * every check has side effects: the gap counter is reset and both caps are incremented, so each
 * true result counts as a show. recordInAppShow and incrementSharePageTimes feed the counts these
 * checks read.
 */
package com.calvofen.beauty.video.callflash.rate;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

import pref.store.util.core.PreferenceUtil;

public class RateManager implements RateActions {
    private static String neverShowKey = "IS_NEVER_SHOW_RATE_DIALOG";
    private static String inAppKey = "INAPP";
    private static String inAppDateKey = "INAPP_DATE";

    public RateManager(RatePresenter ratePresenter) {

    }

    /**
     * Read-modify-write of the stored count; a missing value counts as 0, so the first call stores
     * "1".
     */
    public static void incrementMaxTimes(Context context) {
        PreferenceUtil.putString(context,
                "RATE_DIALOG",
                "rate_max_times",
                String.valueOf(getMaxTimes(context) + 1));
    }

    public static void incrementMaxTimesPerDay(Context context) {
        PreferenceUtil.putString(context,
                "RATE_DIALOG",
                "rate_max_times_pday",
                String.valueOf(getMaxTimesPerDay(context) + 1));
    }

    public static void incrementSharePageTimes(Context context) {
        PreferenceUtil.putString(context,
                "RATE_DIALOG",
                "rate_sharepage_showtime",
                String.valueOf(getSharePageTimes(context) + 1));
    }

    /**
     * Unset keys come back empty, and every caller here treats empty as unset.
     */
    public static String getRemoteConfig(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * A non-empty value is returned as it is, even if it is not a number.
     */
    public static String getRemoteConfigOrDefault(String key, String defaultValue) {
        String value = getRemoteConfig(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Bumps the in-app count, then compares the stored time of the last in-app show with today; if
     * it falls on another day, the daily cap count goes back to 0. The stored time is rewritten on
     * every call.
     */
    public static void recordInAppShow(Context context) {
        PreferenceUtil.putString(context,
                "RATE_DIALOG",
                inAppKey,
                String.valueOf(getInAppCount(context) + 1));

        String strDate = PreferenceUtil.getString(context, "RATE_DIALOG", inAppDateKey);

        // On the first call there is no date to compare, so the daily count stays as it is.
        if (strDate == null || strDate.isEmpty()) {
            PreferenceUtil.putString(context,
                    "RATE_DIALOG",
                    inAppDateKey,
                    String.valueOf(new Date().getTime()));
        } else {
            long longDate = Long.parseLong(strDate);
            boolean isSameDay = DateUtils.isToday(longDate);

            if (!isSameDay) {
                resetMaxTimesPerDay(context);
            }

            PreferenceUtil.putString(context,
                    "RATE_DIALOG",
                    inAppDateKey, String.valueOf(new Date().getTime()));
        }
    }

    public static int getInAppCount(Context context) {
        String countStr = PreferenceUtil.getString(context, "RATE_DIALOG", inAppKey);

        if (countStr == null || countStr.isEmpty()) {
            countStr = "0";
        }

        return Integer.parseInt(countStr);
    }

    public static boolean isNeverShow(Context context) {
        String isNeverShowStr = PreferenceUtil.getString(context,
                "RATE_DIALOG",
                neverShowKey);
        // Only the exact string "true" written by setNeverShow counts.
        return "true".equals(isNeverShowStr);
    }

    public static boolean shouldShowStarToast(Context context) {
        // The default "100" always hits with outOf 100; a remote value of "0" never hits. The same
        // holds for the like and new-rate checks.
        return RateChance.isChanceHit(
                100, getRemoteConfigOrDefault("rate_toast_5star_show", "100"));
    }

    public static boolean shouldShowRate(Context context) {
        // A five-star rating or sent feedback stops every later prompt.
        if (isNeverShow(context)) {
            return false;
        }

        String rate_time_Str = getRemoteConfig("rate_time");
        int rateTime = 1;
        int rate_time = 1;
        boolean should_show_rate = true;

        // A missing or unparseable rate_time leaves the value at 1.
        if (rate_time_Str != null && !rate_time_Str.isEmpty()) {
            try {
                rateTime = Integer.parseInt(rate_time_Str);
            } catch (Exception e) {
                rateTime = 1;
            }
        }

        // Above 100, the last two digits set a minimum: 105 gives 5 and passes once the in-app
        // count is 5 or more, and 200 gives 0, which any count meets. At 100 or below the count
        // must match exactly: 3 passes only while the count is 3, and 100 needs exactly 100.
        if (rateTime > 100) {
            rate_time = rateTime % 100;
            should_show_rate = rate_time <= RateManager.getInAppCount(context);
        } else {
            rate_time = rateTime;
            should_show_rate = rateTime == RateManager.getInAppCount(context);
        }

        if (!should_show_rate) {
            Log.e(RateManager.class.getSimpleName(), "isShouldNotShowRate: rate_time " + rate_time);
            return false;
        }

        String rate_share_pagetime_str = getRemoteConfig("rate_sharepage_showtime");
        int sharepage_showtime = 1;

        if (rate_share_pagetime_str != null && !rate_share_pagetime_str.isEmpty()) {
            try {
                sharepage_showtime = Integer.parseInt(rate_share_pagetime_str);
            } catch (Exception e) {
                sharepage_showtime = 1;
            }
        }

        // With the default of 1, the share page must have been counted at least once; a remote
        // value of 0 lets a zero count pass.
        if (getSharePageTimes(context) < sharepage_showtime) {
            Log.e(RateManager.class.getSimpleName(), "isShouldNotShowRate: rate_sharepage_showtime " + sharepage_showtime);
            return false;
        }

        String[] bannedSdkVersions = {};
        String rate_android_version_str = getRemoteConfig("rate_android_version");

        // The value is a comma-separated list of API levels such as "29,30"; "0" or empty turns
        // the check off. Entries are compared as exact strings, so an entry with a space after the
        // comma does not match.
        if (rate_android_version_str!=null && !rate_android_version_str.isEmpty() && !rate_android_version_str.equals("0")) {

            bannedSdkVersions = rate_android_version_str.split(",");

            for (String bannedSdkVersion : bannedSdkVersions) {

                if ((Build.VERSION.SDK_INT + "").equals(bannedSdkVersion)) {
                    Log.e(RateManager.class.getSimpleName(), "isShouldNotShowRate: rate_android_version " + bannedSdkVersion);
                    return false;
                }
            }
        }

        String[] bannedModelPrefixes = {};
        String rate_android_device_str = getRemoteConfig("rate_android_device");

        // Same format for device models, but each entry is matched as a prefix of Build.MODEL, so
        // an entry "X1" covers both "X1" and "X10".
        if (rate_android_device_str!=null && !rate_android_device_str.isEmpty() && !rate_android_device_str.equals("0")) {

            bannedModelPrefixes = rate_android_device_str.split(",");

            for (String bannedModelPrefix : bannedModelPrefixes) {

                if ((Build.MODEL+"").startsWith(bannedModelPrefix)) {
                    Log.e(RateManager.class.getSimpleName(), "isShouldNotShowRate: rate_android_device " + bannedModelPrefix);
                    return false;
                }
            }
        }

        Log.e(RateManager.class.getSimpleName(), "isShouldShowRate: " + Build.MODEL);

        // Overall limit on how often the dialog is shown
        String rate_max_times_str = getRemoteConfig("rate_max_times");
        // -1 means no lifetime cap, and an unparseable value keeps -1. With "3", once three shows
        // are counted, every later check is refused here.
        int rate_max_times = -1;

        if (rate_max_times_str != null && !rate_max_times_str.isEmpty()) {
            try {
                rate_max_times = Integer.parseInt(rate_max_times_str);
            } catch (Exception e) {
            }
        }

        if (rate_max_times != -1 && getMaxTimes(context) >= rate_max_times) {
            Log.e(RateManager.class.getSimpleName(), "isShouldNotShowRate: rate_max_times " + rate_max_times);
            return false;
        }

        // Daily limit on how often the dialog is shown
        int rate_max_times_pday = 4;

        String rate_max_times_pday_str = getRemoteConfig("rate_max_times_pday");

        if (rate_max_times_pday_str != null && !rate_max_times_pday_str.isEmpty()) {
            try {
                rate_max_times_pday = Integer.parseInt(rate_max_times_pday_str);
            } catch (Exception e) {
            }
        }

        // The default cap is 4 per day, -1 removes it, and an unparseable value keeps 4. The day's
        // count is reset only by recordInAppShow, when the last in-app show was on an earlier day.
        if (rate_max_times_pday != -1 && getMaxTimesPerDay(context) >= rate_max_times_pday) {
            Log.e(RateManager.class.getSimpleName(), "isShouldNotShowRate: rate_max_times_pday " + rate_max_times_pday);
            return false;
        }

        // Minimum number of checks between two shows
        int rate_again_time = 2;

        String rate_again_time_str = getRemoteConfig("rate_again_time");

        if (rate_again_time_str != null && !rate_again_time_str.isEmpty()) {
            try {
                rate_again_time = Integer.parseInt(rate_again_time_str);
            } catch (Exception e) {
            }
        }
        // The gap counter is bumped only after the earlier checks pass. Unset, it reads -1, so the
        // first bump makes it 0, which is let through. With the default of 2 it then goes to 1
        // (refused), then 2 (shown and reset to 0), so every second passing check shows.
        RateManager.incrementIntervalTime(context);

        if (RateManager.getIntervalTime(context) != 0 &&
                RateManager.getIntervalTime(context) < rate_again_time) {
            Log.e(RateManager.class.getSimpleName(), "isShouldNotShowRate: rate_again_time " + rate_again_time);
            return false;
        }
        // The reset and both cap counters are updated only on success, so a refused check never
        // counts as a show.
        resetIntervalTime(context);

        incrementMaxTimes(context);
        incrementMaxTimesPerDay(context);

        return true;
    }

    public static boolean shouldShowLikeDialog(Context context) {
        return RateChance.isChanceHit(
                100, getRemoteConfigOrDefault("rate_like_show", "100"));
    }

    public static boolean shouldShowRateNew(Context context) {
        return RateChance.isChanceHit(
                100, getRemoteConfigOrDefault("rate_rate_new", "100"));
    }

    /**
     * Unset, the counter reads -1, so the first call stores "0".
     */
    public static void incrementIntervalTime(Context context) {
        PreferenceUtil.putString(context,
                "RATE_DIALOG",
                "RATE_INTERVAL_TIME",
                String.valueOf(getIntervalTime(context) + 1));
    }

    public static int getIntervalTime(Context context) {
        String intervalTime = PreferenceUtil.getString(context,
                "RATE_DIALOG",
                "RATE_INTERVAL_TIME");

        if (intervalTime == null || intervalTime.isEmpty()) {
            // -1 marks a gap counter that has never been written, as distinct from the 0 left
            // after a show.
            intervalTime = "-1";
        }
        return Integer.parseInt(intervalTime);
    }

    public static int getMaxTimes(Context context) {
        String count = PreferenceUtil.getString(context,
                "RATE_DIALOG",
                "rate_max_times");

        if (count == null || count.isEmpty()) {
            count = "0";
        }
        return Integer.parseInt(count);
    }

    public static int getMaxTimesPerDay(Context context) {
        String count = PreferenceUtil.getString(context,
                "RATE_DIALOG",
                "rate_max_times_pday");

        if (count == null || count.isEmpty()) {
            count = "0";
        }
        return Integer.parseInt(count);
    }

    public static int getSharePageTimes(Context context) {
        String count = PreferenceUtil.getString(context,
                "RATE_DIALOG",
                "rate_sharepage_showtime");

        if (count == null || count.isEmpty()) {
            count = "0";
        }
        return Integer.parseInt(count);
    }

    /**
     * Only shouldShowRate resets the gap, and only after a show is allowed.
     */
    private static void resetIntervalTime(Context context) {
        PreferenceUtil.putString(context, "RATE_DIALOG", "RATE_INTERVAL_TIME", "0");
    }

    /**
     * Called by recordInAppShow when the day changes.
     */
    public static void resetMaxTimesPerDay(Context context) {
        PreferenceUtil.putString(context, "RATE_DIALOG", "rate_max_times_pday", "0");
    }

    /**
     * Read back by isNeverShow, which makes shouldShowRate refuse every later check.
     */
    public static void setNeverShow(Context context) {
        PreferenceUtil.putString(context, "RATE_DIALOG", neverShowKey, "true");
    }

    @Override
    public void openStore() {
        IntentHelper.openMarket(BaseApplication.getAppContext(),
                BaseApplication.getAppContext().getPackageName(),"");
    }

    @Override
    public void neverShowAgain() {
        // Stores the opt-out that isNeverShow checks.
        setNeverShow(BaseApplication.getAppContext());
    }

    @Override
    public void sendFeedback(String message) {
        String[] recipients = new String[]{"feedback@mail.example"};
        IntentHelper.sendFeedbackEmail(
                BaseApplication.getAppContext(),
                recipients,
                "Call Blocker feedback",
                message
        );
    }
}
