package net.ralmero;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Sends requests through HttpURLConnection; the sender falls back to it when the Apache client
 * cannot handle a response.
 */
public class UrlConnectionClient {
    private boolean convertToApacheHeaders = false;

    UrlConnectionClient() {
    }

    /**
     * Sends a GET with the given headers. The body of an error status is read from the error
     * stream. Throws when no response arrived.
     */
    public UrlConnectionResponse get(String url, HeaderList headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in != null ? StreamUtils.convertStreamToString(in) : null;
            Header[] apacheHeaders = null;
            if (convertToApacheHeaders) {
                List<Header> list = new ArrayList<Header>();
                for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                    // the status line comes under the null key
                    if (field.getKey() == null) {
                        continue;
                    }
                    for (String value : field.getValue()) {
                        list.add(new BasicHeader(field.getKey(), value));
                    }
                }
                apacheHeaders = list.toArray(new Header[list.size()]);
            }
            return new UrlConnectionResponse(code, body, apacheHeaders);
        } finally {
            connection.disconnect();
        }
    }

    public void setConvertToApacheHeaders(boolean convert) {
        this.convertToApacheHeaders = convert;
    }
}
