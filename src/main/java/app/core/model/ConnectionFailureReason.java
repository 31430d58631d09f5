package app.core.model;

/**
 * Why a connection attempt failed, each with the failure code reported for it.
 */
public enum ConnectionFailureReason {
    ASSOCIATION_FAILED(19001),
    FAILED_TO_OBTAIN_IP(19002),
    EAP_CERTIFICATE_FAILURE(20001),
    EAP_AUTHENTICATION_FAILURE(17100),
    WIFI_KEY_INVALID(26000);

    private final int failureCode;

    ConnectionFailureReason(int failureCode) {
        this.failureCode = failureCode;
    }

    public int getFailureCode() {
        return failureCode;
    }
}
