/*
 * Counts item clicks on a debug list. On every fifth one it deletes all cached network data
 * through NetworkCollectionManager and shows a confirmation toast.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.network.NetworkCollectionManager;

class CachedNetworksClearListener implements AdapterView.OnItemClickListener{

    final ThemisDebugActivity activity;
    /**
     * Any item counts toward the total; the clicked position is ignored.
     */
    int clickCount;

    CachedNetworksClearListener(ThemisDebugActivity themisDebugActivity) {
        activity = themisDebugActivity;
        clickCount=0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        clickCount++;
        if(clickCount==5){
            NetworkCollectionManager.getInstance(activity.getApplicationContext()).deleteAllCachedData();
            // Resetting here means clicks 5, 10 and 15 each clear the data again.
            clickCount=0;
            Toast.makeText(activity, "Cleared cached networks...", Toast.LENGTH_LONG).show();
        }
    }
}
