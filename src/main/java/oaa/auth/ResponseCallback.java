package oaa.auth;

/**
 * Interface for callback on network to update the OAA client
 *
 */
public interface ResponseCallback {

    /**
     * Network returned a response
     *
     * @param responseString response string provided in the response
     * @param response       Status message associated with the response
     * @param sessionId      Session ID or null if not provided in the
     *                       response
     * @param params         Request parameters
     * @param reqType        Request type send by the OAA client
     * @param maxTryCount    Retry count used by the OAA client
     * @param providedMaxTryCount   Maximum retries provided in the request
     */
    void onResponse(String responseString, String response, String sessionId, String params, int reqType, int maxTryCount, int providedMaxTryCount );

}
