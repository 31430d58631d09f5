package app.autoconnect;

/**
 * {@code ConnectionEvent} names the network a connection report is about.
 */
public class ConnectionEvent {

    private final BaseNetwork activeNetwork;

    /**
     * The network may be null when no network is active.
     */
    protected ConnectionEvent(BaseNetwork network) {
        this.activeNetwork = network;
    }

    /**
     * Gets the network in use, null when there is none
     */
    public BaseNetwork getActiveNetwork() {
        return activeNetwork;
    }
}
