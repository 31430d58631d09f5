/*
 * Runnable that carries one connection change, the connected flag and its network, and passes them
 * to the listener's onConnection when run; both values are fixed at construction, so a later run
 * delivers that snapshot.
 */
package app.autoconnect;

/**
 * Notifier for {@code ConnectionListeners}
 */
class ConnectionNotifier implements Runnable {

    final ConnectionManager owner;
    final ConnectionManager.ConnectionListener listener;
    final boolean connected;
    final BaseNetwork network;

    ConnectionNotifier(ConnectionManager owner, ConnectionManager.ConnectionListener listener, boolean connected, BaseNetwork network) {
        this.owner = owner;
        this.listener = listener;
        this.connected = connected;
        this.network = network;
    }

    @Override
    public void run() {
        listener.onConnection(connected, network);
    }
}
