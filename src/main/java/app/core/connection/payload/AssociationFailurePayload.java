package app.core.connection.payload;

import app.core.model.ConnectionFailureReason;
import app.core.model.ConnectionMode;
import app.wifi.manager.WifiNetwork;

/**
 * Why an association attempt failed, with the failure code that is reported for it: the reason's
 * own, or the result code of the authenticator whose login failed.
 */
public class AssociationFailurePayload extends NetworkPayload {

    private final ConnectionFailureReason associationFailureReason;
    private final boolean credFromApi;
    private final int failureCode;

    public AssociationFailurePayload(ConnectionFailureReason reason, ConnectionMode connectionMode, WifiNetwork network, boolean credFromApi,
            int failureCode) {
        super(network, connectionMode);
        this.associationFailureReason = reason;
        this.credFromApi = credFromApi;
        this.failureCode = failureCode;
    }

    public ConnectionFailureReason getAssociationFailureReason() {
        return associationFailureReason;
    }

    public int getFailureCode() {
        return failureCode;
    }

    /**
     * Whether the credentials of the failed attempt were handed in through the API.
     */
    public boolean IsCredFromApi() {
        return credFromApi;
    }
}
