package com.fendaTro.OpenMobile.Ui.view;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.telekom.gca.R;

/**
 * Dialog showing a 4-by-7 style grid of days 1 to 28; a tap highlights the day, reports its
 * zero-based position to the listener and closes the dialog.
 */
public class DayOfMonthDialog extends Dialog implements AdapterView.OnItemClickListener {
	
	/**
	 * Below zero means the default item color has not been read yet; getView reads it from an
	 * inflated item while this holds. Shared by every instance.
	 */
	static private int defaultTextColor = -1;	
	
	private Context context;
	private GridView grid;
	private OnDaySelectedListener selectedListener;
	private int selectedDay;
	
	public DayOfMonthDialog(Context context) {
		super(context);
		this.context = context;
		grid = (GridView)getLayoutInflater().inflate(R.layout.day_of_month_grid_view,null);
		setContentView(grid);
		grid.setAdapter(new DayOfMonthAdapter());
		grid.setOnItemClickListener(this);
		setTitle(R.string.select_dom);
	}
	
	/**
	 * Resets only the children currently attached to the grid, not the adapter's data.
	 */
	private void clearHighlights() {
		for (int i=0; i < grid.getChildCount(); i++) {
				TextView day = (TextView)grid.getChildAt(i);
				day.setTextColor(defaultTextColor);					
		}
	}
	
	/**
	 * A negative day is ignored and leaves the stored selection unchanged.
	 */
	private void highlightDay(int dayNum) {
		if (dayNum < 0)
			return;
		
		clearHighlights();
		
		// find the highlighted day
		TextView day = (TextView)grid.getChildAt(dayNum);
		if (day != null) {
			day.setTextColor(context.getResources().getColor(R.color.dom_text_highlight_color));
		}
		
		// Stored even when no child view was found to color.
		selectedDay = dayNum;		
	}
	
	/**
	 * Returns an empty string when no child is attached at that position.
	 */
	public String getItemText(int position) {
		TextView child = (TextView)grid.getChildAt(position);
		if (child != null) {
			return child.getText().toString();
		}
		return "";
	}
	

	/***************************************************
	 * Day of month grid view adapter.
	 */
	class DayOfMonthAdapter implements ListAdapter {

		/***************************************************
		 * Returns true -- all items are enabled all the time.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		/***************************************************
		 * Returns true -- all items are enabled all the time.
		 */
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		/***************************************************
		 * Returns the number of days in the month -- one to 28
		 */
		@Override
		public int getCount() {
			// Days 29 to 31 are never offered, so every listed day exists in every month.
			return 28;
		}

		/***************************************************
		 * Returns the position of the item (irrelevant here).
		 */
		@Override
		public Object getItem(int position) {
			// The item is just the position; nothing reads it back as a day value.
			return new Integer(position);
		}
		
		/***************************************************
		 * Returns item id.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/***************************************************
		 * Returns true -- ids are stable.
		 */
		@Override
		public boolean hasStableIds() {
			// Ids equal positions and the count never changes.
			return true;
		}

		/***************************************************
		 * Returns a view representing this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// convertView is ignored; a new item is inflated on every call.
			TextView child = (TextView)getLayoutInflater().inflate(R.layout.day_of_month_item,null);
			
			// NOTE: if this is the first item, get the default text color -- that's the one used normally
			if (defaultTextColor < 0)
				defaultTextColor = child.getCurrentTextColor();

			// this is the dayNum, top left is one (not zero)
			int dayNum = position + 1;
			
			// If this day is not the currently highlighted day (if set).
			if (dayNum != selectedDay) {
				// set the number for this day
				child.setText(""+dayNum);
			} else {
				// it is the highlighted day, set the text color to the highlighted color
				child.setText(""+dayNum);
				child.setTextColor(context.getResources().getColor(R.color.dom_text_highlight_color));
			}
             
			return child;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			
			return 1;
		}

		@Override
		public boolean isEmpty() {
			// The count is fixed at 28, so the grid is never empty.
			return false;
		}

		/**
		 * The data never changes, so no observers are kept or notified.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			
		}
	}

	/***************************************************
	 * Handle day number click events.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Clicks on views that are not TextViews do nothing and leave the dialog open.
		if (view instanceof TextView) {
			TextView day = (TextView)view;
			
			// clear any highlights
			clearHighlights();
			
			// Change the color of the tapped item.
			day.setTextColor(context.getResources().getColor(R.color.dom_text_highlight_color));
			
			// set the selected day, which is one based like dayNum
			selectedDay = position + 1;
			
			// fire the notification
			if (selectedListener != null) {
				// The listener gets the zero-based position, so 0 means day 1.
				selectedListener.onItemSelected(position);
			}
			
			// go away now!
			dismiss();
		}
	}

	/**
	 * Interface used to allow the creator of a dialog to run some code when 
	 * user sets a new day.
	 */
	public interface OnDaySelectedListener {
		void onItemSelected(int day);
	}
	
	/**
	 * Sets the listener to be called when user sets a new day.
	 */
	public void setOnSelectedListener(OnDaySelectedListener listener) {
		selectedListener = listener;
	}
	
	/**
	 * Call this to set the current day of month.
	 */
	public void setSelectedDay(int day) {
		// Negative values are ignored.
		highlightDay(day);
	}
}
