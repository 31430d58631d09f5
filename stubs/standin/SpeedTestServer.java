/*
 * Stand-in for the provider's speed-test server: answers latency pings (GET of its base path),
 * streams a download of the size asked for (GET .../download?bytes=N, N zero bytes; without a
 * size it answers 400), and takes uploads (POST .../upload), counting the bytes it sent and
 * received. Set to refusing, it answers every request with 503.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedTestServer extends StandInServer {
    private final AtomicLong bytesSent = new AtomicLong();
    private final AtomicLong bytesReceived = new AtomicLong();
    private final AtomicInteger pings = new AtomicInteger();
    private volatile boolean refusing;

    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    public long getBytesSent() {
        return bytesSent.get();
    }

    public long getBytesReceived() {
        return bytesReceived.get();
    }

    public int getPings() {
        return pings.get();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (refusing) {
            body(exchange);
            respond(exchange, 503, "text/plain", "refusing");
        } else if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/upload")) {
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[64 * 1024];
            long count = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                count += n;
            }
            bytesReceived.addAndGet(count);
            respond(exchange, 200, "text/plain", Long.toString(count));
        } else if (path.endsWith("/download")) {
            String bytes = params(exchange.getRequestURI().getRawQuery()).get("bytes");
            if (bytes == null) {
                respond(exchange, 400, "text/plain", "no size asked for");
                return;
            }
            long size = Long.parseLong(bytes);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
            OutputStream out = exchange.getResponseBody();
            byte[] chunk = new byte[16 * 1024];
            long left = size;
            try {
                while (left > 0) {
                    int n = (int) Math.min(chunk.length, left);
                    out.write(chunk, 0, n);
                    bytesSent.addAndGet(n);
                    left -= n;
                }
            } finally {
                out.close();
            }
        } else {
            pings.incrementAndGet();
            respond(exchange, 200, "text/plain", "pong");
        }
    }
}
