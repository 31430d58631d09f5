package app.autoconnect;

/**
 * A network as the app's screens see it: a Wi-Fi network or the mobile data network.
 */
public abstract class BaseNetwork {

    private final String networkType;

    /**
     * The type names the kind of network, e.g. "wifi".
     */
    protected BaseNetwork(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Creates a copy of this network.
     */
    public abstract BaseNetwork copy();

    @Override
    public BaseNetwork clone() {
        return copy();
    }
}
