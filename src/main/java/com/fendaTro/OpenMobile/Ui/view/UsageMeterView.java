package com.fendaTro.OpenMobile.Ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.telekom.gca.R;

public class UsageMeterView extends RelativeLayout {
	private int fillColor;
	private int warnColor;
	private int alertColor;
	private double percentage;
	private int barWidth;
	private boolean showAlert = true;

	/**
	 * Constructor
	 */
	public UsageMeterView(Context context) {
		super(context);
		loadColors();
	}
	
	/**
	 * Constructor used by view construction.
	 * @param context
	 * @param attrs
	 */
	public UsageMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadColors();
	}
	
	/**
	 * Initializes the color values from the resources.
	 */
	private void loadColors() {
		alertColor = getResources().getColor(R.color.use_bar_fill_color_alert);
		warnColor = getResources().getColor(R.color.use_bar_fill_color_warn);
		fillColor = getResources().getColor(R.color.use_bar_fill_color_normal);
		setBackgroundColor(getResources().getColor(R.color.use_bar_background));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		// percentage is a fraction of the bar: 0.73 of a 200 px bar fills 146 px.
		double usageWidth = percentage * barWidth;
		// The height comes from the layout params, not the measured height.
		int height = getLayoutParams().height;
		Paint paint = new Paint();
		paint.setColor(fillColor);
		canvas.drawRect(0, 0, (int)usageWidth, height, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// barWidth is zero until the first layout, so nothing is filled before then.
		barWidth = right - left;
	}
	
	/**
	 * Sets the percentage value and sets the color based on usage.
	 * @param percentage The usage percentage as a fraction (i.e. 0.73)
	 */
	public void setPercentage(double percentage, boolean doAlert) {
		this.percentage = percentage;
		
		int color = fillColor;
		if (doAlert) {
			// Strictly above 0.90 shows the alert color and above 0.75 the warning color; exactly
			// 0.75 stays normal. Both also need showAlert.
			if (this.percentage > 0.90 && showAlert) {
				color = alertColor;
			} else if (this.percentage > 0.75 && showAlert) {
				color = warnColor;
			} else {
				color = getResources().getColor(R.color.use_bar_fill_color_normal);
			}
		} else {
			color = getResources().getColor(R.color.use_bar_fill_color_default);
		}
		
		// The new color takes effect on the next draw; this method does not request one.
		fillColor = color;
	}
	
	/**
	 * Enables or disables the display of the alert colors on fill colors
	 * @param show
	 */
	public void setShowAlert(boolean show) {
		this.showAlert = show;
	}
}
