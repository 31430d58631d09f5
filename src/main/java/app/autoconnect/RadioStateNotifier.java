/*
 * Runnable that reports radio state to a WifiStateListener, reading owner.wifiState at run time
 * rather than at creation, so a later change is what gets delivered.
 */
package app.autoconnect;

/**
 * Radio state notifier for {@code WifiStateListener}
 */
class RadioStateNotifier implements Runnable {

    final ConnectionManager owner;
    final ConnectionManager.WifiStateListener listener;

    RadioStateNotifier(ConnectionManager owner, ConnectionManager.WifiStateListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onWiFiRadioStateChanged(owner.wifiState);
    }
}
