package app.core.connection.payload;

import app.core.model.ConnectionFailureReason;
import app.core.model.ConnectionMode;
import app.wifi.manager.WifiNetwork;

/**
 * Why an association attempt failed, with the failure code that is reported for it.
 */
public class AssociationFailurePayload extends NetworkPayload {

    private final ConnectionFailureReason associationFailureReason;
    private final boolean credFromApi;

    public AssociationFailurePayload(ConnectionFailureReason reason, ConnectionMode connectionMode, WifiNetwork network, boolean credFromApi) {
        super(network, connectionMode);
        this.associationFailureReason = reason;
        this.credFromApi = credFromApi;
    }

    public ConnectionFailureReason getAssociationFailureReason() {
        return associationFailureReason;
    }

    public int getFailureCode() {
        return associationFailureReason.getFailureCode();
    }

    /**
     * Whether the credentials of the failed attempt were handed in through the API.
     */
    public boolean IsCredFromApi() {
        return credFromApi;
    }
}
