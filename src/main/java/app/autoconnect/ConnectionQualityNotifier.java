/*
 * Runnable that holds one ConnectionQuality value and hands it to the listener's
 * onConnectionQualityUpdate when run; every field is final, so the value delivered is the one
 * given at construction.
 */
package app.autoconnect;

import app.speedtest.ConnectionQuality;

/**
 * Notifier for {@code ConnectionQualityListener}
 */
class ConnectionQualityNotifier implements Runnable {

    final ConnectionManager owner;
    final ConnectionManager.ConnectionQualityListener listener;
    final ConnectionQuality connectionQuality;

    ConnectionQualityNotifier(ConnectionManager owner, ConnectionManager.ConnectionQualityListener listener, ConnectionQuality connectionQuality) {
        this.owner = owner;
        this.listener = listener;
        this.connectionQuality = connectionQuality;
    }

    @Override
    public void run() {
        listener.onConnectionQualityUpdate(connectionQuality);
    }
}
