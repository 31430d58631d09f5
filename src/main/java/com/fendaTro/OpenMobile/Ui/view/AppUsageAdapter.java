/*
 * Supplies one row per usage entry to an Android list, showing the entry's name, its whole-percent
 * share of a given total, and a meter bar scaled against the list's first entry. Each getView call
 * builds a new row from the activity's layout inflater.
 */
package com.fendaTro.OpenMobile.Ui.view;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.usage.AppUsageEntry;

import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;

import de.telekom.gca.R;

import java.util.ArrayList;

public class AppUsageAdapter implements ListAdapter {

	ArrayList<AppUsageEntry> entries;
	Activity activity;
	long total;
	int count;
	
	public AppUsageAdapter(ArrayList<AppUsageEntry> apps, Activity activity, long total) {
		this.entries = apps;
		this.activity = activity;
		this.total = total;
		
		// getCount and isEmpty read this size captured at construction, not the list's current
		// size.
		this.count = apps.size();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = activity.getLayoutInflater().inflate(R.layout.usage_activity_item, null);
		TextView name = (TextView) view.findViewById(R.id.app_name);
		AppUsageEntry entry = entries.get(position);
		
		name.setText(entry.getName());
		
		RobotoTextView percent = (RobotoTextView) view.findViewById(R.id.app_usage_amount);
		// The share of the total is multiplied by 100 before dividing, and the cast keeps only the
		// whole percent: usage 333 of a total of 1000 gives 33300 / 1000 = 33, shown as "33%". A
		// total of zero or less leaves 0%.
		int pctAmt = 0;
		if(total > 0)
			pctAmt = (int) ((entry.getUsage() * 100L) / total);
		
		String usageString = String.format("%d%%", pctAmt);
		percent.setText(usageString);
		
		UsageMeterView meterView = (UsageMeterView) view.findViewById(R.id.app_usage);
		meterView.setShowAlert(false);
		
		// The meter fraction is this entry's usage over the first entry's usage, so with a first
		// entry of 400 an entry of 100 fills a quarter of the bar.
		double pct = 0;
		if(entries.size() > 0) {
			pct = entry.getUsage()/(double)entries.get(0).getUsage();
		}
		
		meterView.setPercentage(pct, false);
		
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return count == 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

}
