/*
 * Stand-in for the provider's Demeter record collector: stores every record file that a client
 * posts (its name from X-Record-Name and its body) and answers 200, or 503 while it is set to
 * refuse.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DemeterCollector extends StandInServer {
    public static class Upload {
        public final String name;
        public final String body;

        Upload(String name, String body) {
            this.name = name;
            this.body = body;
        }
    }

    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean refusing;

    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    public List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "text/plain", "POST only");
            return;
        }
        String body = body(exchange);
        if (refusing) {
            respond(exchange, 503, "text/plain", "unavailable");
            return;
        }
        uploads.add(new Upload(exchange.getRequestHeaders().getFirst("X-Record-Name"), body));
        respond(exchange, 200, "text/plain", "OK");
    }
}
