package com.fendaTro.OpenMobile.Ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView measured at the size setDimensions gives (the screen's, say) rather than at the
 * video's own aspect; before setDimensions it measures as a VideoView.
 */
public class ResizedVideoView extends VideoView {

	private int width = 0;
	private int height = 0;

	public ResizedVideoView(Context context) {
		super(context);
	}

	public ResizedVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (width > 0 && height > 0) {
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
