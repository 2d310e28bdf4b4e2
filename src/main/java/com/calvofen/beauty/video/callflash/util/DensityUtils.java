/*
 * Converts density-independent pixels to whole screen pixels, rounding to the nearest pixel.
 */
package com.calvofen.beauty.video.callflash.util;

import android.content.Context;

public class DensityUtils {
    /** dp to pixels by the screen density. */
    public static int dip2px(Context context, float dp) {
        // At density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
