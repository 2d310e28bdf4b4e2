/*
 * Draws its image clipped to a rectangle with 6 dp rounded corners. Before each draw, onDraw
 * builds a path with straight edges and a quadratic curve at each corner, clips the canvas to it,
 * and then lets the base class draw.
 */
package com.calvofen.beauty.video.callflash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvofen.beauty.video.callflash.util.DensityUtils;

public class RoundImageView extends AppCompatImageView {
    float cornerRadius ;
    public RoundImageView(Context context) {
        this(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Below API 18, clipPath does not work with hardware acceleration, so those versions draw
        // in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        cornerRadius = DensityUtils.dpToPx(context,6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Views no larger than the radius are drawn unclipped. At density 2, 6 dp is 12 px, so a
        // 10 px wide view gets square corners.
        if (width > cornerRadius && height > cornerRadius) {

            Path path = new Path();

            path.moveTo(cornerRadius, 0);
            path.lineTo(width - cornerRadius, 0);
            // Each curve uses the true corner as its control point, joining two edge points one
            // radius away from that corner.
            path.quadTo(width, 0, width, cornerRadius);
            path.lineTo(width, height - cornerRadius);
            path.quadTo(width, height, width - cornerRadius, height);
            path.lineTo(cornerRadius, height);
            path.quadTo(0, height, 0, height - cornerRadius);
            path.lineTo(0, cornerRadius);
            path.quadTo(0, 0, cornerRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
