package app.autoconnect;

/**
 * Notifier for {@code ConnectionStatusListener}
 */
class ConnectionStatusNotifier implements Runnable {

    final ConnectionManager owner;
    final ConnectionManager.ConnectionStatusListener callback;
    final int connectionStatus;
    final int connectionMode;
    final BaseNetwork network;
    final int errorCode;
    final int detail;
    final Object extras;

    /**
     * Captures every argument at construction, so a posted notification reports the values from
     * posting time. run forwards them in the same order.
     */
    ConnectionStatusNotifier(ConnectionManager owner, ConnectionManager.ConnectionStatusListener callback, int connectionStatus, int connectionMode, BaseNetwork network, int errorCode, int detail, Object extras) {
        this.owner = owner;
        this.callback = callback;
        this.connectionStatus = connectionStatus;
        this.connectionMode = connectionMode;
        this.network = network;
        this.errorCode = errorCode;
        this.detail = detail;
        this.extras = extras;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes this Runnable.
        callback.onConnectionStatusChanged(connectionStatus, connectionMode, network, errorCode, detail, extras);
    }
}
