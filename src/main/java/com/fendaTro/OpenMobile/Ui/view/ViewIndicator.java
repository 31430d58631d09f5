package com.fendaTro.OpenMobile.Ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.telekom.gca.R;

/**
 * Dots for paging through a horizontally scrolling view.
 * 
 *
 */
public class ViewIndicator extends LinearLayout {
	
	private Context context;
	/**
	 * One dot is shown unless the layout sets num_views.
	 */
	private int viewCount = 1;
	/**
	 * The first dot starts highlighted.
	 */
	private int currentIndex = 0;

    /**
     * Constructor for normal java instantiation.
     * 
     * @param context The context.
     */
	public ViewIndicator(Context context) {
		super(context);
		this.context = context;
		createDots();
	}
	
	/**
     * Constructor for XML layout instantiation.
     * <br><br>
     * Note: Parameters are automatically passed by the system.
     * 
     * @param context The context.
     * @param attrs An AttributeSet of the widget's XML properties.
     */
	public ViewIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Read from the app namespace attribute num_views, keeping 1 if it is absent.
		viewCount = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "num_views", viewCount);
		createDots();
	}
	
	/**
	 * Creates the indicator images.
	 */
	private void createDots() {
		for (int i=0; i < viewCount; i++) {
			ImageView dot = new ImageView(context);
			// setCurrentView looks up each dot by this Integer index tag.
			dot.setTag(i);
			dot.setImageDrawable( i == currentIndex ? getResources().getDrawable(R.drawable.dot_on) :
					getResources().getDrawable(R.drawable.dot_off));
			addView(dot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Sets up the indicator to point to a new current view.
	 * 
	 * @param index The index of the current visible view.
	 */
	public void setCurrentView(int index) {
		// index must lie in 0 to viewCount-1, since the matching dot is found by tag and cast
		// directly.
		if (index == currentIndex) {
			return;
		}
		
		((ImageView) findViewWithTag(currentIndex)).setImageDrawable(getResources().getDrawable(R.drawable.dot_off));
		currentIndex = index;
		((ImageView) findViewWithTag(currentIndex)).setImageDrawable(getResources().getDrawable(R.drawable.dot_on));
	}
}
