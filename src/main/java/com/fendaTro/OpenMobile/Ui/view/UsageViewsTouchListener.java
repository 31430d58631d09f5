package com.fendaTro.OpenMobile.Ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class UsageViewsTouchListener implements View.OnTouchListener
{
	final UsageViews usageViews;
	
	UsageViewsTouchListener(UsageViews usageViews)
	{
		this.usageViews = usageViews;
	}
	
	/**
	 * Runs the gesture detector first; on finger lift or cancel it snaps to the nearest page and
	 * reports the page now shown.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// hand off these events off as necessary
		if (usageViews.indicator == null)
			return false;
		// A gesture the detector consumes, such as a fling, ends handling here.
		if (usageViews.gestureDetector.onTouchEvent(event))
			return true;

		// If we happen to lift our finger on a view that might have consumed the event
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			
			int scrollX = usageViews.getScrollX();
			int width = v.getMeasuredWidth();
			// Rounds to the nearest page: width 480, scrollX 700 gives (700+240)/480 = 1; scrollX
			// 730 gives 2. A zero width would divide by zero.
			usageViews.currentView = (scrollX + (width/2))/width;
			
			usageViews.indicator.setCurrentView(usageViews.currentView);
			int dx = (usageViews.currentView * width) - scrollX;
			// dx + scrollX equals currentView * width, so this scrolls to the page's left edge.
			usageViews.smoothScrollTo(dx + scrollX, 0);
			// notify the listener of the view now shown
			if (usageViews.viewChangeListener != null) {
				// viewGroups must hold an entry for every page index reachable here.
				ViewGroup view = usageViews.viewGroups.get(usageViews.currentView);
				usageViews.viewChangeListener.onViewChanged(view.getId());
			}
			return true;
        } else {
        	// Other actions return false so normal scrolling continues.
        	return false;
		}
	}
}
