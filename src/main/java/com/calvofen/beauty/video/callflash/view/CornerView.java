/*
 * Paints fillColor over the area outside a rounded rectangle that matches the view's bounds. This
 * masks the four corners, so content behind the view looks rounded. Radius and color come from the
 * CornerView styleable attributes.
 */
package com.calvofen.beauty.video.callflash.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.calvofen.beauty.video.callflash.R;

public class CornerView extends View {

	public CornerView(Context context) {
		this(context, null);
	}

	public CornerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	float viewWidth;
	float viewHeight;

	float cornerRadius;
	int fillColor;

	public CornerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornerView);
		// Defaults to -1 when the attribute is absent. The size guard in onDraw then never skips,
		// and the path runs one pixel outside the bounds.
		cornerRadius = ta.getDimensionPixelSize(R.styleable.CornerView_cornerFillRadius, -1);
		// The default Color.WHITE is ARGB 0xFFFFFFFF, opaque white.
		fillColor = ta.getColor(R.styleable.CornerView_cornerFillColor, Color.WHITE);
		ta.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getWidth();
		viewHeight = getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		float w = getWidth();
		float h = getHeight();

		// When a side is no longer than the radius, the corners would overlap, so nothing is
		// masked. For example, radius 20 on a view 20 pixels high draws nothing.
		if (w <= cornerRadius || h <= cornerRadius) {
			super.onDraw(canvas);
			return;
		}

		Path path = new Path();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(0);

		path.moveTo(cornerRadius, 0);
		path.lineTo(w - cornerRadius, 0);
		path.quadTo(w, 0, w, cornerRadius);
		path.lineTo(w, h - cornerRadius);
		path.quadTo(w, h, w - cornerRadius, h);
		path.lineTo(cornerRadius, h);
		path.quadTo(0, h, 0, h - cornerRadius);
		path.lineTo(0, cornerRadius);
		path.quadTo(0, 0, cornerRadius, 0);
		// Inverse fill paints everything outside the path, which is just the four corner pieces.
		// With w=100, h=50 and radius 10, each piece lies within a 10 by 10 corner square.
		path.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(path, paint);

		super.onDraw(canvas);
	}
}
