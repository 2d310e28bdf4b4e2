/*
 * Produces a blurred, downscaled copy of a bitmap. The method first scales the image, then redraws
 * it into an ARGB_8888 bitmap, blurs it with RenderScript's intrinsic blur, and writes the result
 * back into that same scaled bitmap. The caller receives the small bitmap, not one at the original
 * size.
 */
package com.calvofen.beauty.video.callflash.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

public class BlurUtil {
    /**
     * Copies through an int pixel array, which turns any source config into ARGB_8888. That
     * matches the U8_4 element used by the blur and gives a mutable bitmap that out.copyTo can
     * write into. A 100x200 bitmap needs a 20,000-int buffer.
     */
    private static Bitmap copyBitmap(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap copyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        copyBitmap.setPixels(pixels, 0, copyBitmap.getWidth(), 0, 0, copyBitmap.getWidth(), copyBitmap.getHeight());
        return copyBitmap;
    }

    public static Bitmap blurBitmap(
            Context context, Bitmap bitmap, int radius, float scale) {
        Log.i("RenderScriptUtil", "origin size:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        // Example: a 1080x1920 bitmap at scale 0.1 becomes 108x192. Filtering is off, so the
        // pixels are sampled from the nearest neighbour. A scale small enough to round a side down
        // to 0 makes the bitmap creation throw.
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale),
                false);
        scaleBitmap = copyBitmap(scaleBitmap);
        RenderScript rs = RenderScript.create(context);
        Log.i("RenderScriptUtil", "scale size:" + scaleBitmap.getWidth() + "*" + scaleBitmap.getHeight());
        Allocation in = Allocation.createFromBitmap(rs, scaleBitmap);
        Allocation out = Allocation.createTyped(rs, in.getType());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setInput(in);
        // ScriptIntrinsicBlur only accepts a radius above 0 and up to 25; a value outside that
        // range throws.
        blurScript.setRadius(radius);
        blurScript.forEach(out);
        out.copyTo(scaleBitmap);
        // Runs after copyTo, so the blurred pixels already live in scaleBitmap when the
        // RenderScript context is destroyed.
        rs.destroy();
        return scaleBitmap;
    }
}
