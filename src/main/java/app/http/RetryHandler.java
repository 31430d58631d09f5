package app.http;

import app.device.Logger2;

import java.io.IOException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Sends a request once more when the server closed the connection without any answer; no other
 * failure (timeout, refused connection, TLS error) is retried, so the sender reports it at once.
 */
class RetryHandler implements HttpRequestRetryHandler {
    final HttpRequestSender sender;

    RetryHandler(HttpRequestSender sender) {
        this.sender = sender;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        boolean retry = executionCount <= 1 && exception instanceof NoHttpResponseException;
        Logger2.i(HttpRequestSender.logTag, "retryRequest: ", exception.getClass().getSimpleName(), " attempt=",
                executionCount, " retry=", retry,
                sender.logUrl && sender.request != null ? " url=" + sender.request.getURI() : "");
        return retry;
    }
}
