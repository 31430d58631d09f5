package net.ralmero;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Settings and result hand-over shared by the HTTP request senders: the timeouts (milliseconds,
 * 0 waits for ever), whether redirects are followed, the response headers of the last request and
 * the HttpResponseListener that receives the outcome.
 */
public abstract class BaseRequestHandler {
    protected int connectTimeout = 30000;
    protected int socketTimeout = 30000;
    protected boolean redirecting = true;
    protected Header[] responseHeaders;
    protected HttpResponseListener handler;

    public abstract String getExceptionMessage();

    public abstract String getResponseData();

    public abstract int getStatusCode();

    /**
     * Copies the outcome of the last request into the response and hands it to the listener, on
     * the listener's thread. A status of 0 or less carries the exception message as throwable.
     */
    protected void onResponsehandler(HttpResponse2 response) {
        int code = getStatusCode();
        response.setResponseCode(code);
        response.setResponseBody(getResponseData());
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        if (responseHeaders != null) {
            for (Header header : responseHeaders) {
                List<String> values = fields.get(header.getName());
                if (values == null) {
                    values = new ArrayList<String>();
                    fields.put(header.getName(), values);
                }
                values.add(header.getValue());
            }
        }
        response.setHeaderFields(fields);
        response.setThrowable(code <= 0 ? new Exception(getExceptionMessage()) : null);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, response));
        }
    }

    public void setConnectTimeout(int ms) {
        this.connectTimeout = ms;
    }

    /**
     * Whether HTTP redirects (3xx with Location) are followed; the default is true.
     */
    public void setFollowHttpRedirects(boolean follow) {
        this.redirecting = follow;
    }

    public void setHandler(HttpResponseListener handler) {
        this.handler = handler;
    }

    public void setReadTimeout(int ms) {
        this.socketTimeout = ms;
    }
}
