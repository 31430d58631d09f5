package com.fendaTro.OpenMobile.Ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed test's dial: a needle over a 270 degree arc that shows a data rate in kbps on a
 * logarithmic scale from 1 kbps to 100 Mbps (1 kbps and less at the start, 100 Mbps and more at
 * the end). While in focus (a test phase runs) the arc is drawn in the highlight colour.
 */
public class GaugeView extends View {

	private static final float START_ANGLE = 135f;
	private static final float SWEEP = 270f;
	private static final double MAX_KBPS = 100000.0;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private double targetDataRate = 0;
	private boolean focus = false;

	public GaugeView(Context context) {
		this(context, null);
	}

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(8 * density);
		needlePaint.setStrokeWidth(3 * density);
		needlePaint.setColor(0xFF424242);
		updateArcColor();
	}

	public void setTargetDataRate(double kbps) {
		targetDataRate = kbps;
		invalidate();
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
		updateArcColor();
		invalidate();
	}

	private void updateArcColor() {
		arcPaint.setColor(focus ? 0xFFE20074 : 0xFFBDBDBD);
	}

	/**
	 * The needle's share of the arc, 0 to 1: e.g. 1 Mbps (1000 kbps) gives 0.6.
	 */
	float getNeedleFraction() {
		if (targetDataRate <= 1.0) {
			return 0f;
		}
		double fraction = Math.log10(targetDataRate) / Math.log10(MAX_KBPS);
		return (float) Math.min(1.0, fraction);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float inset = arcPaint.getStrokeWidth();
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + inset;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + inset;
		oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
		canvas.drawArc(oval, START_ANGLE, SWEEP, false, arcPaint);
		double angle = Math.toRadians(START_ANGLE + SWEEP * getNeedleFraction());
		float radius = oval.width() / 2;
		float cx = oval.centerX();
		float cy = oval.centerY();
		canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), needlePaint);
	}
}
