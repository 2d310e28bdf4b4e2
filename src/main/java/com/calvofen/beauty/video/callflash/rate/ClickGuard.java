package com.calvofen.beauty.video.callflash.rate;

/**
 * Single consume click event processor, filtering non consuming events
 */
public class ClickGuard {

    /**
     * This state is shared by every caller, so a click on another id opens a new window at once.
     */
    private static int lastClickId = 0;

    private static long lastClickTime = 0;

    /**
     * Tells if the given click(resource id) should be accepted, so you could execute the click.
     * A repeated click on the same id within 800 ms is rejected.
     */
    public static boolean isAcceptedClick(int id) {
        long time = System.currentTimeMillis();
        // A click on id 5 at 1000 ms and again at 1700 ms is rejected, but at 1801 ms it is
        // accepted. Rejected clicks still reset the time, so taps closer than 800 ms apart stay
        // rejected.
        boolean result = id != lastClickId || time - lastClickTime > 800;
        lastClickId = id;
        lastClickTime = time;
        return result;
    }
}
