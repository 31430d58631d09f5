package com.fendaTro.OpenMobile.Ui.fragments;

/*
 * Reports the WiFi radio state change to the fragment and refreshes its networks.
 */
class WifiStateChangeRunnable implements Runnable {

    final NetworksFragment fragment;

    WifiStateChangeRunnable(NetworksFragment parent) {
        fragment = parent;
    }

    @Override
    public void run() {
        // The state change is reported before the networks are refreshed.
        fragment.onWiFiRadioStateChange( 3 );
        fragment.refreshNetworks();
    }
}
