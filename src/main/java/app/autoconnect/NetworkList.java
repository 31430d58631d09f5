package app.autoconnect;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of the networks of the latest scan: the active network, the other networks, and why
 * the list may be incomplete (1 = location permission required, 2 = location service off,
 * -1 = no error).
 */
public class NetworkList {

    private BaseNetwork activeNetwork;
    private ArrayList<WifiNetwork> networks = new ArrayList<>();
    private int errorCode = -1;

    public NetworkList() {
    }

    /**
     * Empties the snapshot so it can be filled from the next scan.
     */
    void reset() {
        activeNetwork = null;
        networks = new ArrayList<>();
        errorCode = -1;
    }

    void setActiveNetwork(BaseNetwork network) {
        this.activeNetwork = network;
    }

    void setNetworkList(ArrayList<WifiNetwork> list) {
        this.networks = (list != null) ? list : new ArrayList<WifiNetwork>();
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The active network, or null when none is active.
     */
    public BaseNetwork getActiveNetwork() {
        return activeNetwork;
    }

    /**
     * A new list of the other networks, which callers may change.
     */
    public List<WifiNetwork> getNetworkList() {
        return new ArrayList<>(networks);
    }

    /**
     * The copy has its own list; the network objects are copied too.
     */
    @Override
    public NetworkList clone() {
        NetworkList copy = new NetworkList();
        copy.activeNetwork = (activeNetwork != null) ? activeNetwork.copy() : null;
        for (WifiNetwork network : networks) {
            copy.networks.add(network.copy());
        }
        copy.errorCode = errorCode;
        return copy;
    }
}
