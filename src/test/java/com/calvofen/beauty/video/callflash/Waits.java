package com.calvofen.beauty.video.callflash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.util.PathUtil;
import com.calvofen.beauty.video.callflash.util.ThemePaths;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import pref.store.util.core.PreferenceUtil;

/** The tests' one wait: lets worker threads run and the main looper handle what they post. */
public class Waits {
    /** Runs the main looper until done holds, for 10 seconds at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for BaseApplication's start thread, as a phone's user has by the time the home screen
     * opens: it opens the database, records the first launch, then reads the applied theme (the
     * field may still hold an earlier test's theme until then).
     */
    public static void awaitStart() {
        Context app = RuntimeEnvironment.getApplication();
        String bundled = PathUtil.getLocalFilePath(ThemePaths.localLoveVideo);
        waitFor(() -> PreferenceUtil.getString(app, "temp", "firstdatetime") != null
                && ConfigPrefs.getInstance(app).getString("applyingUriPath", bundled)
                        .equals(BaseApplication.getApplyingUriPath()));
    }
}
