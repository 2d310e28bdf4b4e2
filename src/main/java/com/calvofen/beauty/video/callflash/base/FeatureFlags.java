package com.calvofen.beauty.video.callflash.base;

public class FeatureFlags {

    /** Active by default */
    public static boolean enabled = true;
    /**
     * Starts false, so isActive() stays false until this is set.
     */
    public static boolean initialized = false;

    /** True only when both switches are set. */
    public static boolean isActive() {
        return enabled && initialized;
    }
}
