package app.core.oaa.http;

import app.device.Logger2;
import net.ralmero.HeaderList;
import net.ralmero.HttpResponse2;

import com.google.gson.Gson;
import com.sollevel.oaa.data.OAAResponse;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oaa.auth.ResponseCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the JSON requests of open access authentication to the OAA server, with the client's
 * headers, and hands the server's status to the ResponseCallback: "accept" or "reject" as the
 * server answers, "oaaTimeout" when the server did not answer in time, "oaaUnknown" for any other
 * failure or an answer without a status.
 */
public class OaaHttpClient {

    private static final String TAG = "SMC.OAA.OaaHttpClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String httpConfig;
    private final HeaderList headers;
    private final ResponseCallback callback;

    /**
     * @param httpConfig names the HTTP configuration the requests are made under, for the log
     */
    public OaaHttpClient(String httpConfig, HeaderList headers, ResponseCallback callback) {
        this.httpConfig = httpConfig;
        this.headers = headers;
        this.callback = callback;
    }

    /**
     * Sends the request on the calling thread, reports its status to the callback with the other
     * values as given, and returns the response (code -1 when none arrived).
     */
    public HttpResponse2 sendHttpRequestSync(String sessionId, String url, String params, int reqType,
                                             int maxTryCount, int providedMaxTryCount, int timeoutSecs) {
        HttpResponse2 result = new HttpResponse2(url);
        result.setResponseCode(-1);
        String status = "oaaUnknown";
        String message = null;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSecs, TimeUnit.SECONDS)
                .readTimeout(timeoutSecs, TimeUnit.SECONDS)
                .build();
        Response response = null;
        try {
            Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(JSON, params));
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            Logger2.i(TAG, "request ", reqType, " (", httpConfig, ") to ", url);
            response = client.newCall(request.build()).execute();
            result.setResponseCode(response.code());
            String body = response.body() != null ? response.body().string() : null;
            result.setResponseBody(body);
            if (response.code() == 200 && body != null) {
                OAAResponse oaaResponse = new Gson().fromJson(body, OAAResponse.class);
                if (oaaResponse != null && oaaResponse.getStatus() != null) {
                    status = oaaResponse.getStatus();
                    message = oaaResponse.getMessage();
                }
            } else {
                message = "HTTP " + response.code();
            }
        } catch (InterruptedIOException e) {
            status = "oaaTimeout";
            message = e.getMessage();
        } catch (IOException | RuntimeException e) {
            message = e.getMessage();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        Logger2.i(TAG, "session ", sessionId, " request ", reqType, " status ", status);
        if (callback != null) {
            callback.onResponse(status, message, sessionId, params, reqType, maxTryCount, providedMaxTryCount);
        }
        return result;
    }
}
