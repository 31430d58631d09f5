/*
 * When a networks-screen notification is dismissed, connects to the Wi-Fi network given at
 * construction, but only for the Accept button.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

import app.autoconnect.WifiNetwork;

class NetworksNotificationListener implements DismissListener {
    final NetworksActivity activity;
    final WifiNetwork key;
    
    NetworksNotificationListener(NetworksActivity activity, WifiNetwork key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onNotificationDismissed(NotificationButton button) {
        // Any other button type returns without connecting.
        if (button.getType() != NotificationButton.ButtonType.Accept) {
            return;
        }
        NetworksActivity.connectToNetwork(activity, key);
    }
}
