package base.app.net.http;

import net.ralmero.HttpResponse2;

/**
 * Receives the response of an asynchronous IpassHttpClient request, on the request's thread.
 */
public interface HttpResponseCallback {
    void onResponse(HttpResponse2 response);
}
