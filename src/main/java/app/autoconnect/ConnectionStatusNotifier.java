/*
 * Runnable that captures a full connection-status change (state, status code, network, connection
 * mode, early-notification status and extras) and replays it as one onConnectionStatusChanged call
 * when run.
 */
package app.autoconnect;

/**
 * Notifier for {@code ConnectionStatusListener}
 */
class ConnectionStatusNotifier implements Runnable {

    final ConnectionManager owner;
    final ConnectionManager.ConnectionStatusListener callback;
    final int connectionState;
    final int statusCode;
    final BaseNetwork network;
    final int connMode;
    final int earlyNotificationStatus;
    final Object extras;

    ConnectionStatusNotifier(ConnectionManager owner, ConnectionManager.ConnectionStatusListener callback, int connectionState, int statusCode, BaseNetwork network, int connMode, int earlyNotificationStatus, Object extras) {
        this.owner = owner;
        this.callback = callback;
        this.connectionState = connectionState;
        this.statusCode = statusCode;
        this.network = network;
        this.connMode = connMode;
        this.earlyNotificationStatus = earlyNotificationStatus;
        this.extras = extras;
    }

    @Override
    public void run() {
        // Arguments are passed in the constructor's order after owner and callback, and extras is
        // handed over untouched, so its runtime type is whatever the creator supplied.
        callback.onConnectionStatusChanged(connectionState, statusCode, network, connMode, earlyNotificationStatus, extras);
    }
}
