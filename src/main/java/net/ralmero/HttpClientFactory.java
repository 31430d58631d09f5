package net.ralmero;

import app.http.HttpRequestSender;

import base.app.net.http.IpassHttpClient;

/**
 * Hands out the HTTP clients: the Apache based request sender, the HttpURLConnection client and
 * the builder of the service client.
 */
public class HttpClientFactory {

    public static IpassHttpClient.HttpClientBuilder getIpassHttpClientBuilder() {
        return new IpassHttpClient.HttpClientBuilder();
    }

    /**
     * A sender without HttpCallback; its outcome goes to the HttpResponseListener of the request.
     */
    public HttpRequestSender getApacheInstance(String userAgent) {
        return new HttpRequestSender(null, userAgent);
    }

    /**
     * As getApacheInstance(userAgent), with the TLS protocols to enable on its HTTPS sockets.
     */
    public HttpRequestSender getApacheInstance(String userAgent, String[] tlsProtocols) {
        return new HttpRequestSender(null, userAgent, tlsProtocols);
    }

    public UrlConnectionClient getURLConnectionInstance() {
        return new UrlConnectionClient();
    }
}
