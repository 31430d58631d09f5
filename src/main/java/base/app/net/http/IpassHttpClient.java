package base.app.net.http;

import app.device.Logger2;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.ralmero.HeaderList;
import net.ralmero.HttpResponse2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client for the service requests (CNC, entitlements, AID feed). Built by HttpClientBuilder
 * with timeouts in seconds, redirect handling and an optional socket factory that binds the
 * requests to one network. Each call returns an HttpResponse2 holding the request id, the status
 * code (-1 when no response arrived) and the body.
 */
public class IpassHttpClient {
    private static final String TAG = "OM.IpassHttpClient";

    private final OkHttpClient client;

    private IpassHttpClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Collects the settings of a client. The unsafe client accepts any server certificate; it is
     * meant for feeds whose servers use their own certificates.
     */
    public static class HttpClientBuilder {
        private int connectionTimeout = 30;
        private int readTimeout = 30;
        private boolean followRedirects = true;
        private SocketFactory socketFactory;

        public void setConnectionTimeout(int seconds) {
            connectionTimeout = seconds;
        }

        public void setReadTimeout(int seconds) {
            readTimeout = seconds;
        }

        public void setFollowRedirects(boolean follow) {
            followRedirects = follow;
        }

        /**
         * A null factory leaves the default one.
         */
        public void setSocketFactory(SocketFactory factory) {
            socketFactory = factory;
        }

        private OkHttpClient.Builder builder() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectionTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .followRedirects(followRedirects)
                    .followSslRedirects(followRedirects);
            if (socketFactory != null) {
                builder.socketFactory(socketFactory);
            }
            return builder;
        }

        public IpassHttpClient createIpassHttpClient() {
            return new IpassHttpClient(builder().build());
        }

        public IpassHttpClient createUnsafeIpassHttpClient() {
            OkHttpClient.Builder builder = builder();
            try {
                X509TrustManager trustAll = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { trustAll }, null);
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            } catch (Exception e) {
                Logger2.e(TAG, "unsafe client setup failed: " + e.getMessage());
            }
            return new IpassHttpClient(builder.build());
        }
    }

    /**
     * A request for the url with the headers set; null when the url is not one.
     */
    private static Request.Builder newRequest(String url, String userAgent, HeaderList headers) {
        Request.Builder request = new Request.Builder();
        try {
            request.url(url);
        } catch (RuntimeException e) {
            return null;
        }
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        return request;
    }

    /**
     * A null request (a url that is not one) gets the response of code -1 at once.
     */
    private HttpResponse2 execute(int requestId, String url, Request.Builder request) {
        HttpResponse2 result = new HttpResponse2(url);
        result.setRequestId(requestId);
        result.setResponseCode(-1);
        if (request == null) {
            return result;
        }
        Response response = null;
        try {
            response = client.newCall(request.build()).execute();
            result.setResponseCode(response.code());
            result.setResponseBody(response.body() != null ? response.body().string() : null);
        } catch (IOException e) {
            Logger2.e(TAG, "request to " + url + " failed: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger2.e(TAG, "bad url " + url + ": " + e.getMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    public HttpResponse2 getSync(int requestId, String url, String userAgent, HeaderList headers) {
        Request.Builder request = newRequest(url, userAgent, headers);
        return execute(requestId, url, request != null ? request.get() : null);
    }

    public HttpResponse2 postSync(int requestId, String url, String body, String contentType, String userAgent, HeaderList headers) {
        Request.Builder request = newRequest(url, userAgent, headers);
        if (request != null) {
            request.post(RequestBody.create(MediaType.parse(contentType), body == null ? "" : body));
        }
        return execute(requestId, url, request);
    }

    /**
     * Runs postSync on a thread of its own and hands the response to the callback.
     */
    public void postAsync(final int requestId, final String url, final String body, final String contentType, final String userAgent,
            final HeaderList headers, final HttpResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse2 response = postSync(requestId, url, body, contentType, userAgent, headers);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, "OM.IpassHttpClient").start();
    }
}
