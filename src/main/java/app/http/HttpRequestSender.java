/*
 * Sends one HTTP GET, POST or PUT at a time through an Apache DefaultHttpClient, either on a newly
 * started NamedThread or inline on the caller's thread for synchronous calls. Each sendHttpRequest
 * overload stores an HttpResponse2 in currentRequest and then reaches performRequest, which builds
 * the request, executes it and leaves status code, headers, body and error text in instance fields
 * that the getters read back. For asynchronous calls, completion is signalled through the
 * HttpCallback and the inherited listener handler, both receiving the same HttpResponse2. All
 * results live in fields of one instance, so a second request started before the first finishes
 * overwrites the first one's results. Failures are folded into negative status codes in the
 * finally block of performRequest.
 */
package app.http;

import net.ralmero.HttpResponse2;
import app.device.Logger2;
import app.device.NamedThread;
import app.device.AppConstants;
import app.device.StringUtils;

import net.ralmero.BaseRequestHandler;
import net.ralmero.HeaderList;
import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponseListener;
import net.ralmero.StreamUtils;
import net.ralmero.UrlConnectionClient;
import net.ralmero.UrlConnectionResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.AllClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequestSender extends BaseRequestHandler implements Runnable {
    static String logTag = "OM.OMHttpClient";
    private static String threadName = "OM.OMHttpClient";
    private static String contentTypeHeader = "Content-Type";
    private static String defaultContentType = "application/x-www-form-urlencoded";
    /**
     * Indexed by HttpResponse2.getRequestMethod(), so 0 is GET, 1 POST, 2 HEAD and 3 PUT; HEAD has
     * no branch of its own in performRequest and is built as an HttpGet.
     */
    private static String[] httpMethods = new String[]{"GET", "POST", "HEAD", "PUT"};
    private static String acceptEncodingHeader = "Accept-Encoding";
    private static String contentEncodingHeader = "Content-Encoding";
    HttpUriRequest request;
    HttpResponse2 currentRequest = null;
    DefaultHttpClient client = null;
    /**
     * Checked in the finally block of performRequest: when true the status becomes -2 and no
     * callback fires; it is cleared at the start of each request and again when reported.
     */
    private boolean aborted = false;
    /**
     * Set when an IOException message contains "timed out" and reported as status -3; it is
     * cleared only when that status is reported, not at the start of a request.
     */
    private boolean timedOut = false;
    /**
     * When set, a failed request keeps whatever statusCode already held instead of being given -1.
     */
    private boolean connectionReset = false;
    private boolean sslError = false;
    /**
     * Holds 0 while performRequest is running and 1 otherwise; the finally block restores 1 even
     * after an exception.
     */
    private int requestState = 1;
    private SslHelper sslHelper;
    private String exceptionMessage;
    private int statusCode;
    private boolean followHtmlRedirect = false;
    private String responseData;
    private String targetUri;
    private String contentType = defaultContentType;
    /**
     * Extra headers for the next request only: performRequest removes each entry as it copies it
     * onto the request, so they must be set again before every call.
     */
    private Map<String, String> requestHeaders = new HashMap<String, String>();
    /**
     * Only the exact value "gzip" is ever sent, and only on GET requests.
     */
    private String acceptEncoding = null;
    // debug APIs
    private boolean logCookies = false;
    boolean logUrl = true;
    private boolean logPostData = false;
    private boolean logResponseData = true;
    private boolean stackTraceEnabled = true;
    private HandshakeCompletedListener handshakeListener = new HandshakeListener(this);
    private HttpCallback responseCallback;
    private String userAgent;
    private String[] sslHostnames;

    /**
     * The client is built here, so userAgent must be assigned before configureClient reads it; no
     * SSL host names are passed on.
     */
    public HttpRequestSender(HttpCallback cb, String userAgent) {
        this.responseCallback = cb;
        this.userAgent = userAgent;
        this.sslHostnames = null;
        configureClient();
    }

    public HttpRequestSender(HttpCallback cb, String userAgent, boolean b) {
        this.responseCallback = cb;
        this.userAgent = userAgent;
        this.sslHostnames = null;
        configureClient();
    }

    /**
     * sslHostnames is handed to SslHelper when configureClient builds the client.
     */
    public HttpRequestSender(HttpCallback cb, String userAgent, String[] sslHostnames) {
        this.responseCallback = cb;
        this.userAgent = userAgent;
        this.sslHostnames = sslHostnames;
        configureClient();
    }

    /**
     * Fallback GET used when the Apache client throws ClientProtocolException. It copies every
     * header already set on the failed request and adds a user-agent from AppConstants, not the
     * userAgent given to this sender. Any exception is logged and yields null, which
     * performRequest treats as a failure.
     */
    private UrlConnectionResponse fetchViaUrlConnection(String url) {
        UrlConnectionResponse response = null;
        try {
            HttpClientFactory factory = new HttpClientFactory();
            UrlConnectionClient client = factory.getURLConnectionInstance();
            // Set Headers
            Header[] requestHeaders = request.getAllHeaders();
            HeaderList headerList = new HeaderList();
            headerList.addHeader("user-agent", AppConstants.USER_AGENT);
            if (requestHeaders != null) {
                for (Header header : requestHeaders) {
                    headerList.addHeader(header.getName(), header.getValue());
                }
            }
            // Asks for the headers as Apache Header objects so performRequest can store them in
            // responseHeaders and getResponseHeader works the same for both paths.
            client.setConvertToApacheHeaders(true);
            response = client.get(url, headerList);
        } catch (Exception e) {
            Logger2.e(logTag, e.getMessage());
            if (e.getCause() != null) {
                Logger2.e(logTag, e.getCause());
            }
        }
        return response;
    }

    /**
     * With stack traces enabled the trace is appended to the error line; otherwise the message
     * goes to the error log and the trace to the verbose log.
     */
    private void logException(Exception e) {
        Logger2.e(logTag, "SendRequest: " + e.getMessage() + (stackTraceEnabled ? "\n" + Logger2.getStackTraceString(e) : ""));
        if (!stackTraceEnabled) {
            Logger2.v(logTag, Logger2.getStackTraceString(e));
        }
    }

    /**
     * Runs once per constructor; the single client keeps one cookie store across all requests,
     * which clearCookies empties. Stale checking and expect-continue are off, so a body is sent
     * without waiting for a 100 Continue reply, and NoConnectionReuseStrategy closes the
     * connection after each response. The retry handler is given a reference to this sender.
     */
    private void configureClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, this.userAgent);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        params.setBooleanParameter("http.protocol.expect-continue", false);
        this.client = new DefaultHttpClient(params);
        this.client.setReuseStrategy(new NoConnectionReuseStrategy());
        this.sslHelper = new SslHelper();
        sslHelper.allowAllHostname();
        this.sslHelper.httpClientAllowAllSSL(this.client, sslHostnames, this.handshakeListener);
        RetryHandler retryHandler = new RetryHandler(this);
        this.client.setHttpRequestRetryHandler(retryHandler);
    }

    /**
     * Reads responseHeaders of the latest response, so it is only meaningful after execute has
     * stored them; header name and value are both matched ignoring case.
     */
    private boolean isGzipResponse() {
        String value = getResponseHeader(contentEncodingHeader);
        if ((value != null) && (value.equalsIgnoreCase("gzip"))) {
            return true;
        } else {
            return false;
        }
    }

    private void logCookies() {
        CookieStore cookieStore = client.getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = cookies.get(i);
                Logger2.i(logTag, "cookie: " + cookie.toString());
            }
        }
    }

    /**
     * Resets every per-request result field first so the getters never report values left over
     * from the previous request; exceptions are caught and mapped in the finally block.
     */
    private void performRequest() {
        Logger2.i(logTag, String.format("sendRequest started after %d ms", System.currentTimeMillis() - this.currentRequest.getTS()));
        aborted = false;
        requestState = 0;
        // getRequestMethod must return 0 to 3; any other value throws here, before the try block,
        // so neither the finally mapping nor any callback runs.
        String methodString = httpMethods[currentRequest.getRequestMethod()];
        exceptionMessage = "";
        targetUri = "";
        responseData = null;
        responseHeaders = null;
        statusCode = 0;
        sslError = false;
        connectionReset = false;
        int httpRequestStatus = 0;
        URI uri = null;
        String reqUrl = null;
        try {
            reqUrl = currentRequest.getRequestUrl().trim();
            if (logUrl)
                Logger2.i(logTag, "requestUrl:" + reqUrl);
            try {
                // A string that is not a valid URI is passed once through UrlEncoder; a second
                // URISyntaxException reaches the outer catch and gives status -1.
                uri = new URI(reqUrl);
            } catch (URISyntaxException e) {
                // retry once with an encoded URL
                Logger2.i(logTag, "requestUrl:" + e.getMessage());
                UrlEncoder urlEncoder = new UrlEncoder();
                reqUrl = urlEncoder.encodeUrl(reqUrl);
                Logger2.i(logTag, "encoded requestUrl:" + reqUrl);
                uri = new URI(reqUrl);
            }
            if (httpMethods[1].equals(methodString)) {
                request = new HttpPost(uri);
                ((HttpPost) request).setHeader(contentTypeHeader, contentType);
                for (Iterator<Map.Entry<String, String>> iterator = requestHeaders.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, String> entry = iterator.next();
                    ((HttpPost) request).setHeader(entry.getKey(), entry.getValue());
                    iterator.remove();
                }
                String postData = currentRequest.getPostData();
                if (postData != null) {
                    ((HttpPost) request).setEntity(new ByteArrayEntity(postData.getBytes()));
                    if (logPostData)
                        Logger2.d(logTag, "POST data: " + postData);
                }
            } else if (httpMethods[3].equals(methodString)) {
                request = new HttpPut(uri);
                ((HttpPut) request).setHeader(contentTypeHeader, contentType);
                for (Iterator<Map.Entry<String, String>> iterator = requestHeaders.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, String> entry = iterator.next();
                    ((HttpPut) request).setHeader(entry.getKey(), entry.getValue());
                    iterator.remove();
                }
                File file = currentRequest.getFile();
                // A PUT uploads the file when it names an existing regular file, typed with
                // contentType; otherwise it falls back to postData, and with neither it sends no
                // body.
                if ((file != null) && (file.isFile())) {
                    ((HttpPut) request).setEntity(new FileEntity(file, contentType));
                    if (logPostData)
                        Logger2.d(logTag, "File uploading using PUT. filename is " + file.getAbsolutePath());
                } else {
                    String postData = currentRequest.getPostData();
                    if (postData != null) {
                        ((HttpPut) request).setEntity(new ByteArrayEntity(postData.getBytes()));
                        if (logPostData)
                            Logger2.d(logTag, "PUT data: " + postData);
                    }
                }
            } else {
                request = new HttpGet(uri);
                // GET requests carry the Content-Type header too, even without a body.
                request.setHeader(contentTypeHeader, contentType);
                for (Iterator<Map.Entry<String, String>> iterator = requestHeaders.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, String> entry = iterator.next();
                    request.setHeader(entry.getKey(), entry.getValue());
                    iterator.remove();
                }
                if (acceptEncoding != null && acceptEncoding.equals("gzip")) {
                    request.setHeader(acceptEncodingHeader, acceptEncoding);
                }
            }
            // uri.getPort() is -1 when the URL names no port, which HttpHost takes as the scheme's
            // default port.
            org.apache.http.HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            if (logUrl) {
                Logger2.i(logTag, "sendRequest user-agent:"
                        + client.getParams().getParameter(AllClientPNames.USER_AGENT)
                        + " " + request.getMethod() + " " + uri);
            }
            if (logCookies)
                logCookies();
            // Redirect handling and both timeouts come from inherited fields and are set on this
            // request's own params, so each request picks up their current values.
            HttpClientParams.setRedirecting(request.getParams(), redirecting);
            HttpConnectionParams.setConnectionTimeout(request.getParams(), connectTimeout);
            HttpConnectionParams.setSoTimeout(request.getParams(), socketTimeout);
            HttpResponse httpResponse;
            // The local context records the host finally reached after any redirects; targetUri
            // gets its scheme, host and port only, not the path, and stays empty when this option
            // is off.
            if (followHtmlRedirect) {
                Logger2.i(logTag, "FollowHtmlRedirect is", followHtmlRedirect);
                HttpContext localContext = new BasicHttpContext();
                httpResponse = client.execute(host, request, localContext);
                HttpHost targetHost = (HttpHost) localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                String classVal = targetHost.toURI();
                if (!StringUtils.isNullOrEmpty(classVal)) {
                    targetUri = classVal;
                }
            } else {
                httpResponse = client.execute(host, request);
            }
            if (httpResponse != null) {
                responseHeaders = httpResponse.getAllHeaders();
                statusCode = httpResponse.getStatusLine().getStatusCode();
            } else {
                Logger2.e("Response is null");
            }
            // A 404 skips reading the body, so responseData stays null; every other status, error
            // codes included, has its body read.
            if (statusCode != HttpStatus.SC_NOT_FOUND) {
                HttpEntity httpEntity = httpResponse.getEntity();
                String data;
                // A body with Content-Encoding gzip is decompressed here; any other body is
                // decoded as UTF-8.
                if (isGzipResponse()) {
                    InputStream inputStream = httpEntity.getContent();
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                    data = StreamUtils.convertStreamToString(gzipInputStream);
                } else {
                    data = EntityUtils.toString(httpEntity, "UTF-8");
                }
                responseData = data;
                if (httpEntity != null) {
                    // consumeContent releases the entity's stream once the body has been read.
                    httpEntity.consumeContent();
                }
            }
        } catch (URISyntaxException e) {
            exceptionMessage = e.getMessage();
            Logger2.e(logTag, "URISyntaxException in SendRequest: " + e.getMessage());
            httpRequestStatus = 1;
        } catch (ClientProtocolException e) {
            exceptionMessage = e.getMessage();
            Logger2.e(logTag, "ClientProtocolException in SendRequest: " + e.getMessage());
            if (e.getCause() != null) {
                Logger2.e(logTag, "ClientProtocolException in SendRequest: " + e.getCause().getMessage());
            }
            // Only GET is retried through URLConnection; a non-null fallback response sets
            // httpRequestStatus to 0, so the finally block keeps the fallback's own status code.
            if (httpMethods[0].equals(methodString)) {
                Logger2.i(logTag, "Trying alternate connection using URLConnection");
                UrlConnectionResponse response2 = fetchViaUrlConnection(reqUrl);
                if (response2 != null) {
                    Logger2.i(logTag, "Received response using URLConnection");
                    responseData = response2.getResponseBody();
                    statusCode = response2.getResponseCode();
                    responseHeaders = response2.getApacheHeaders();
                    httpRequestStatus = 0;
                } else {
                    httpRequestStatus = 1;
                    Logger2.i(logTag, "Tried alternate connection using URLConnection, received null response");
                }
            } else {
                httpRequestStatus = 1;
                Logger2.e(logTag, "Yet, No alternate API for HTTP post available");
            }
        } catch (SSLException e2) {
            sslError = true;
            logException(e2);
            httpRequestStatus = 1;
        } catch (IOException e) {
            exceptionMessage = e.getMessage();
            // Timeout and reset are detected from the message text alone; a null message sets
            // neither flag and ends as status -1.
            if ((e.getMessage() != null) && (e.getMessage().contains("timed out"))) {
                timedOut = true;
            }
            if ((e.getMessage() != null) && (e.getMessage().contains("The connection was reset") || e.getMessage().contains("Connection reset by peer") || e.getMessage().toLowerCase().contains("connection reset"))) {
                connectionReset = true;
            }
            logException(e);
            httpRequestStatus = 1;
        } catch (Exception e) {
            exceptionMessage = e.getMessage();
            logException(e);
            httpRequestStatus = 1;
        } finally {
            // Mapping order: abort gives -2 and wins over everything; otherwise on failure a
            // timeout gives -3, an SSL error -4, a connection reset keeps statusCode (normally the
            // 0 set at the start), and anything else -1.
            requestState = 1;
            // status codes: -2 aborted, -3 timed out, -4 SSL failure, -1 other failure
            if (aborted) {
                aborted = false;
                statusCode = -2;
                Logger2.e(logTag, "Http request aborted ");
            } else if (httpRequestStatus == 1) {
                Logger2.e(logTag, "Encountered exception");
                if (timedOut) {
                    timedOut = false;
                    statusCode = -3;
                } else if (sslError) {
                    statusCode = -4;
                } else if (!connectionReset) {
                    statusCode = -1;
                }
            }
            // Synchronous callers get no callback and read the getters once sendHttpRequest
            // returns; aborted requests are never reported.
            if (statusCode != -2 && !currentRequest.getSync()) {
                if (responseCallback != null) {
                    responseCallback.httpInterfaceCallback(currentRequest);
                }
                if (handler != null) {
                    super.onResponsehandler(currentRequest);
                }
            }
        }
        // uri is still null when URL parsing failed, and is then logged as "null".
        String performRequestDetails = String.format("sendRequest end after %d ms", System.currentTimeMillis() - this.currentRequest.getTS());
        if (logUrl) {
            performRequestDetails += " url=" + uri;
        }
        Logger2.i(logTag, performRequestDetails);
    }

    /**
     * A new thread is started per call; run() simply invokes performRequest on it.
     */
    private void startThread() {
        NamedThread thread = new NamedThread(this, threadName);
        thread.start();
    }

    public void clearCookies() {
        client.getCookieStore().clear();
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    /**
     * The redirect codes 301, 302, 303, 307 and 308 all collapse to 302, e.g. 307 returns 302;
     * every other value, negative failure codes included, passes through unchanged.
     */
    public int getMappedStatusCode() {
        int result = statusCode;
        switch (statusCode) {
            case HttpStatus.SC_MOVED_PERMANENTLY:
            case HttpStatus.SC_MOVED_TEMPORARILY:
            case HttpStatus.SC_SEE_OTHER:
            case HttpStatus.SC_TEMPORARY_REDIRECT:
            case 308:
                result = HttpStatus.SC_MOVED_TEMPORARILY;
                break;
        }
        return result;
    }

    /**
     * Logs the whole body when logResponseData is on, which is the default.
     */
    public String getResponseData() {
        if (logResponseData)
            Logger2.i(logTag, "got Http Response Data: " + responseData);
        return responseData;
    }

    /**
     * Names match ignoring case and the loop does not stop early, so when a header repeats the
     * last value wins; returns null when no header matches or no headers were recorded.
     */
    public String getResponseHeader(String name) {
        String value = null;
        if (responseHeaders != null) {
            for (int i = 0; i < responseHeaders.length; i++) {
                Header header = responseHeaders[i];
                if (header.getName().compareToIgnoreCase(name) == 0) {
                    value = header.getValue();
                }
            }
            Logger2.i(logTag, "got Header name:" + name + "value:" + value + " end");
        }
        return value;
    }

    public int getStatusCode() {
        Logger2.i(logTag, "got Http Response Code: " + String.valueOf(statusCode));
        return statusCode;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public boolean isFollowHtmlRedirect() {
        return followHtmlRedirect;
    }

    public void printStackTrace(boolean enable) {
        this.stackTraceEnabled = enable;
    }

    @Override
    public void run() {
        performRequest();
    }

    /**
     * Uses the caller's HttpResponse2 as it is and always runs on a new thread; its getSync value
     * still decides whether callbacks fire.
     */
    public void sendHttpRequest(HttpResponse2 httpResponse) {
        this.currentRequest = httpResponse;
        startThread();
    }

    public void sendHttpRequest(String url, int method, String postData) {
        sendHttpRequest(url, method, postData, 0);
    }

    /**
     * ms is stored in the HttpResponse2 as given; no timeout is set here and the request is marked
     * asynchronous.
     */
    public void sendHttpRequest(String url, int method, String postData, int ms) {
        Logger2.i(logTag, "HttpInterface::sendHttpInterface starting the thread...");
        currentRequest = new HttpResponse2(1, url, method, postData, ms, false);
        startThread();
    }

    /**
     * Installs the listener before sending, so it is the handler notified when this request
     * completes.
     */
    public void sendHttpRequest(String url, int method, String postData, HttpResponseListener handler) {
        setHandler(handler);
        sendHttpRequest(url, method, postData, 0);
    }

    public void sendHttpRequest(String url, int method, String postData, HttpResponseListener handler, boolean isSync, int ms) {
        setHandler(handler);
        sendHttpRequest(url, method, postData, isSync, ms);
    }

    /**
     * ms is multiplied by 1000 before setConnectTimeout, so 30 gives 30000, while the
     * HttpResponse2 gets 0 for its own interval field. With isSync the request runs on the
     * caller's thread and blocks until done. The return value is true whatever the outcome;
     * results must be read through the getters.
     */
    public boolean sendHttpRequest(String url, int method, File filename, boolean isSync, int ms) {
        setConnectTimeout(ms * 1000);
        currentRequest = new HttpResponse2(1, url, method, filename, 0, isSync);
        if (isSync) {
            performRequest();
        } else {
            startThread();
        }
        return true;
    }

    /**
     * Same flow as the file variant, with postData as the body for POST and PUT.
     */
    public boolean sendHttpRequest(String url, int method, String postData, boolean isSync, int ms) {
        setConnectTimeout(ms * 1000);
        currentRequest = new HttpResponse2(1, url, method, postData, 0, isSync);
        if (isSync) {
            performRequest();
        } else {
            startThread();
        }
        return true;
    }

    /**
     * Turns on recording of the final target host in targetUri for later requests.
     */
    public void setAllowHtmlRedirect(boolean allowHtmlRedirect) {
        this.followHtmlRedirect = allowHtmlRedirect;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The header applies only to the next request, which removes it from the map when sending.
     */
    public void setHeader(String key, String value) {
        requestHeaders.put(key, value);
    }

    public void setLogPostData(boolean enable) {
        this.logPostData = enable;
    }

    public void setLogResponseData(boolean enable) {
        this.logResponseData = enable;
    }

    public void setLogUrl(boolean enable) {
        this.logUrl = enable;
    }
}
