package net.ralmero;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request and, once it has been sent, its response. The request half (id, url, method,
 * body or file, sync flag, creation time) is set at construction; the sender fills in the status
 * code, the body, the header fields and, when no response arrived, the throwable.
 */
public class HttpResponse2 {
    private int requestId;
    private String url;
    private int requestMethod;
    private String postData;
    private File file;
    private int ms;
    private boolean sync;
    private long ts = System.currentTimeMillis();

    private int responseCode;
    private String responseBody;
    private Map<String, List<String>> headerFields = Collections.emptyMap();
    private Throwable throwable;

    public HttpResponse2(String url) {
        this.url = url;
    }

    public HttpResponse2(int requestId, String url, int requestMethod, String postData, int ms, boolean sync) {
        this.requestId = requestId;
        this.url = url;
        this.requestMethod = requestMethod;
        this.postData = postData;
        this.ms = ms;
        this.sync = sync;
    }

    public HttpResponse2(int requestId, String url, int requestMethod, File file, int ms, boolean sync) {
        this.requestId = requestId;
        this.url = url;
        this.requestMethod = requestMethod;
        this.file = file;
        this.ms = ms;
        this.sync = sync;
    }

    public File getFile() {
        return file;
    }

    /**
     * Header names as the server sent them; an empty map before a response arrived.
     */
    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public String getPostData() {
        return postData;
    }

    /**
     * 0 GET, 1 POST, 2 HEAD, 3 PUT.
     */
    public int getRequestMethod() {
        return requestMethod;
    }

    /**
     * The caller's tag of the request kind.
     */
    public int getRequestId() {
        return requestId;
    }

    public String getRequestUrl() {
        return url;
    }

    public String getResponseBody() {
        return responseBody;
    }

    /**
     * The HTTP status, or a negative code when no response arrived: -1 failure, -2 aborted,
     * -3 timed out, -4 SSL failure.
     */
    public int getResponseCode() {
        return responseCode;
    }

    public boolean getSync() {
        return sync;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Creation time of the request, in epoch milliseconds.
     */
    public long getTS() {
        return ts;
    }

    public String getURL() {
        return url;
    }

    /**
     * True when the server answered, whatever the status; false when the request failed before
     * any response (the throwable then says why).
     */
    public boolean isSuccess() {
        return throwable == null && responseCode > 0;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
