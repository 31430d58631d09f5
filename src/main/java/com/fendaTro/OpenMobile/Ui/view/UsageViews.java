/*
 * Lays out full-display-width pages side by side in a horizontal scroller and moves between them
 * on flings, keeping a ViewIndicator and an optional ViewChangeListener in step. setViews must run
 * before any fling, because it creates the page list and the gesture detector. It inflates one
 * page when wifiOnly is set and three otherwise. A fling moves currentView by one and clamps it to
 * the page range, then updates the indicator, scrolls to that page and reports the new page's root
 * id.
 */
package com.fendaTro.OpenMobile.Ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.core.util.Logger;
import app.usage.UsageTracker;

import de.telekom.gca.R;

import java.util.ArrayList;

public class UsageViews extends HorizontalScrollView {

	int currentView = 0;
	GestureDetector gestureDetector;
	ViewIndicator indicator;
	ViewChangeListener viewChangeListener;
	
	ArrayList<ViewGroup> viewGroups = null;
	
	public UsageViews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UsageViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UsageViews(Context context) {
		super(context);
	}

	/**
	 * Every page is also recorded in viewGroups, whose order gives the page index used by flings.
	 */
	private void addInflatedView(LinearLayout parent, int layout, int width) {
		ViewGroup view = (ViewGroup) View.inflate(this.getContext(), layout, null);
		viewGroups.add(view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		parent.addView(view, params);
	}
	
	public void setViewChangeListener(ViewChangeListener listener) {
		this.viewChangeListener = listener;
	}
	
	public void setViewIndicator(ViewIndicator indicator) {
		this.indicator = indicator;
	}
	
	/**
	 * Adds all views.
	 */
	public void setViews(boolean wifiOnly, boolean hasWifiOnly, double wifiData, String wifiDataUnit) {
		LinearLayout parent = new LinearLayout(this.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		parent.setLayoutParams(params);
		parent.setOrientation(LinearLayout.HORIZONTAL);
		
		addView(parent);
		
		DisplayMetrics dm = new DisplayMetrics();
	    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Each page is as wide as the display, so page i begins at i times that width when this
		// scroller spans the screen.
		int view_width = dm.widthPixels;
		
		viewGroups = new ArrayList<ViewGroup>();
		
		if(!wifiOnly) {
			addInflatedView(parent, R.layout.data_usage_dashboard, view_width);
			addInflatedView(parent, R.layout.usage_activity, view_width);
		}
		
		addInflatedView(parent, R.layout.usage_connections, view_width);
		if(hasWifiOnly && !wifiOnly) {
			// findViewById searches the pages already added, so these lookups only work after the
			// pages have been inflated above.
			findViewById(R.id.wifi_only_header).setVisibility(View.VISIBLE);
			
			String dataString = UsageTracker.getBytesString(wifiData, wifiDataUnit);
			
			TextView wifiDataText = (TextView) findViewById(R.id.wifi_data);
			wifiDataText.setText(dataString);
		}
		else if(!wifiOnly) {
			findViewById(R.id.usage_heading).setVisibility(View.VISIBLE);
			findViewById(R.id.wifi_only_header).setVisibility(View.GONE);
		}
		
		this.setOnTouchListener(new UsageViewsTouchListener(this));
		
		gestureDetector = new GestureDetector(new SwipeListener());
	}

	class SwipeListener extends GestureDetector.SimpleOnGestureListener {
	    private static final int SWIPE_MIN_DISTANCE = 5;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	
	    	if(indicator != null)
	    	{
		    	try {
		            float diff = e1.getX() - e2.getX();
		
		            int action = 0;
		
		            // diff is the start x minus the end x. A fling from x 600 to x 200 gives 400,
		            // which is over the 5-pixel minimum; with horizontal speed above 300 it
		            // becomes action 2, the next page. The reverse direction gives action 1.
		            if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
		            	action = 2;
		            else if ((-diff) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
		            	action = 1;
		
		            if (action != 0) {
		                int width = getMeasuredWidth();
		                // Action 1 goes back, clamped at 0. Otherwise the swipe goes forward,
		                // clamped at the last page.
		                if(action == 1)
		                	currentView = currentView > 0 ? currentView - 1 : 0;
		                else
		                	currentView = currentView < viewGroups.size() - 1 ? currentView + 1 : viewGroups.size() - 1;
		                
		                indicator.setCurrentView(currentView);
		                // Scroll offsets use this view's measured width as the page width.
		                smoothScrollTo(currentView * width, 0);
		                
		                if(viewChangeListener != null) {
		                	ViewGroup v = viewGroups.get(currentView);
		                	// The listener receives the id of the inflated page's root view.
		                	viewChangeListener.onViewChanged(v.getId());
		                }
		                return true;
		            }
		
		        } catch (Exception e) {
		        	// Any exception is logged, and the method then falls through to return false.
		        	Logger.e("OM.UsageViews", e.getMessage());
		        }
	    	}
	        return false;
 
	    }
	}
	
	/**
	 * Receives the root view id of each page reached by a fling.
	 */
	public interface ViewChangeListener {
		void onViewChanged(int id);
	}
}
