package net.ralmero;

import org.apache.http.Header;

/**
 * Status, body and (when the client converts them) headers of one HttpURLConnection request.
 */
public class UrlConnectionResponse {
    private final int responseCode;
    private final String responseBody;
    private final Header[] apacheHeaders;

    UrlConnectionResponse(int responseCode, String responseBody, Header[] apacheHeaders) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        this.apacheHeaders = apacheHeaders;
    }

    /**
     * The response headers as Apache headers; null unless the client was asked to convert them.
     */
    public Header[] getApacheHeaders() {
        return apacheHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
