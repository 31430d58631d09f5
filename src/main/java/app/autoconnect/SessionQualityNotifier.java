/*
 * Runnable that delivers a TestStats snapshot through the listener's onConnectionQualityUpdate
 * overload when run, the same listener type that receives ConnectionQuality values; the stats
 * object is the one given at construction.
 */
package app.autoconnect;

import app.speedtest.TestStats;

/**
 * Notifier for {@code ConnectionQualityListener}
 */
class SessionQualityNotifier implements Runnable {

    final ConnectionManager owner;
    final ConnectionManager.ConnectionQualityListener listener;
    final TestStats sessionQuality;

    SessionQualityNotifier(ConnectionManager owner, ConnectionManager.ConnectionQualityListener listener, TestStats sessionQuality) {
        this.owner = owner;
        this.listener = listener;
        this.sessionQuality = sessionQuality;
    }

    @Override
    public void run() {
        listener.onConnectionQualityUpdate(sessionQuality);
    }
}
