/*
 * Counts the networks from the last WiFi scan on a background thread. If there are none and the
 * fragment is still added, it shows a no-networks message in the fragment's in-range status area.
 */
package com.fendaTro.OpenMobile.Ui.fragments;

import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.view.View;

import app.device.Logger2;
import app.wifi.manager.ConnectionManager;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.ViewUtils;

import de.telekom.gca.R;

import java.util.List;

/*
* Counts the WiFi networks found by the last scan
*/
class WifiScanCountTask extends AsyncTask< Void, Integer, Integer> {

    final NetworksFragment fragment;

    WifiScanCountTask(NetworksFragment parent) {
        fragment = parent;
    }

    @Override
    protected Integer doInBackground( Void... params ) {
        try {
            List<ScanResult> openNetworks = ConnectionManager.getsInstance(App.getContext()).getScanResult();
            // A null list falls through to return 0, so it also shows the no-networks message.
            if(openNetworks!=null) {

                return openNetworks.size();
            }
        } catch ( Exception e ) {
            Logger2.e( NetworksFragment.TAG, e.getMessage() );
            // Null on failure leaves the status unchanged, because onPostExecute acts only on a
            // result of exactly zero.
            return null;
        }
        return 0;
    }

    @Override
    protected void onPostExecute( Integer result ) {
        // The task can finish after the fragment is detached; returning early keeps it from
        // touching the fragment's views.
        if (!fragment.isAdded()) {
            return;
        }
        super.onPostExecute( result );

        if ( result != null && result == 0 ) {
            String noNetworkMsg = App.getContext().getString( R.string.wifi_no_networks );
            fragment.setStatusText( noNetworkMsg, noNetworkMsg.length() );
            ViewUtils.setVisibility( fragment.inRangeStatusContainer, View.VISIBLE );
        }
    }

}
