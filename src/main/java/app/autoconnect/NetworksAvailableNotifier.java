/*
 * Runnable that delivers a network list together with a count to the listener's
 * onNetworksAvailable when run; the count is passed as given and is not derived from the list
 * here.
 */
package app.autoconnect;

/**
 * Notifier for {@code NetworksListeners}
 */
class NetworksAvailableNotifier implements Runnable {

    final ConnectionManager owner;
    final ConnectionManager.NetworksListener listener;
    final NetworkList networks;
    final int count;

    NetworksAvailableNotifier(ConnectionManager owner, ConnectionManager.NetworksListener listener, NetworkList networks, int count) {
        this.owner = owner;
        this.listener = listener;
        this.networks = networks;
        this.count = count;
    }

    @Override
    public void run() {
        listener.onNetworksAvailable(networks, count);
    }
}
