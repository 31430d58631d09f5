package app.http;

import net.ralmero.HttpResponse2;

/**
 * Told by HttpRequestSender when an asynchronous request has ended, on the sender's thread. The
 * status, body and headers are read from the sender.
 */
public interface HttpCallback {
    void httpInterfaceCallback(HttpResponse2 response);
}
