/*
 * Feeds a list widget with one row per connection record, showing an icon, the network name and a
 * timestamp. Each row is built fresh from the record at the requested index. Rows report
 * themselves as disabled. The adapter keeps the caller's list rather than a copy, so changes made
 * to that list show up in later calls.
 */
package com.fendaTro.OpenMobile.Ui.view;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.policy.ConnectionRecord;
import app.themis.ThemisUtils;

import com.fendaTro.OpenMobile.Ui.BitmapCache;

import de.telekom.gca.R;

import java.util.ArrayList;

/**
 * Adaptor used to display connection records.
 * 
 */
public class UsageConnectionAdapter implements ListAdapter {

	/**
	 * Backing list and the activity whose inflater and application context build each row.
	 */
	ArrayList<ConnectionRecord> connections;
	Activity activity;
	
	public UsageConnectionAdapter(ArrayList<ConnectionRecord> connections,Activity activity) {
		this.connections = connections;
		this.activity = activity;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getCount() {
		return connections.size();
	}

	@Override
	public Object getItem(int index) {
		return connections.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public int getItemViewType(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		
		ConnectionRecord record = connections.get(index);
		
		// A new row is inflated on every call; the recycled view passed in is not reused.
		View entry = activity.getLayoutInflater().inflate(R.layout.usage_connection_item,null);
		ImageView imageView = (ImageView) entry.findViewById(R.id.connection_icon);

        // Stays empty unless the directory id belongs to Themis, in which case the auth method is
        // taken from that id.
        String authMethod = "";
        if (ThemisUtils.isThemisAuthDirectoryId(record.getDirId()))
            authMethod = ThemisUtils.getAuthMethodFromThemisDirId(record.getDirId());
		
		// The icon comes from the shared bitmap cache, keyed by directory id, the exclusive flag
		// and the auth method found above.
		Bitmap bmp = BitmapCache.getInstance().getBitmap(activity.getApplicationContext(), record.getDirId(), record.isExclusive(), authMethod); 
		imageView.setImageBitmap(bmp); 
		
		TextView ssidTextView = (TextView)entry.findViewById(R.id.connection_ssid);
		ssidTextView.setText(record.getSsid());

		TextView timeTextView = (TextView)entry.findViewById(R.id.connection_timestamp);
		
		String timestamp = "";
		if (connections.size() != 0 || index != 0) {
			timestamp = record.getTimeStamp();
		}
		
		timeTextView.setText(timestamp);
		
		return entry;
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
		return connections.isEmpty();
	}

	/**
	 * Observers are not stored, so changes to the list are never announced to the widget.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	/**
	 * Every row reports itself as disabled.
	 */
	@Override
	public boolean isEnabled(int index) {
		return false;
	}

}
