package app.core.connection.payload;

import app.core.model.ConnectionMode;
import app.core.model.PreAuthResult;
import app.wifi.manager.WifiNetwork;

/**
 * The verdict of the pre-authentication check of a network that has just associated.
 */
public class PreAuthPayload extends NetworkPayload {

    private final PreAuthResult preAuthResult;

    public PreAuthPayload(WifiNetwork network, ConnectionMode connectionMode, PreAuthResult preAuthResult) {
        super(network, connectionMode);
        this.preAuthResult = preAuthResult;
    }

    public PreAuthResult getPreAuthResult() {
        return preAuthResult;
    }
}
