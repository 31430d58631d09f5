package sdk.core.network.status;

/**
 * Extra of a CONNECTED_WALLED progress event: whether the walled state came from losing internet
 * connectivity on an established connection.
 */
public class ConnectivityInfo {
    private final boolean internetConnectivityLost;

    public ConnectivityInfo(boolean internetConnectivityLost) {
        this.internetConnectivityLost = internetConnectivityLost;
    }

    public boolean isInternetConnectivityLost() {
        return internetConnectivityLost;
    }
}
