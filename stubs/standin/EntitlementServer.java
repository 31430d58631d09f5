/*
 * Stand-in for the provider's entitlement server: answers the entitlement subscription request
 * of a client that sends the API key the test or run set up, with the entitlements that were
 * placed in it, as JSON {"entitlement": [...]}. A missing or wrong key gets 401.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class EntitlementServer extends StandInServer {
    private final JsonArray entitlements = new JsonArray();
    private volatile String keyName = "";
    private volatile String keyValue = "";
    private final AtomicInteger requests = new AtomicInteger();

    public void setApiKey(String name, String value) {
        keyName = name;
        keyValue = value;
    }

    /**
     * Dates as "yyyy-MM-dd'T'HH:mm:ssZ", e.g. 2024-01-31T10:00:00+0000.
     */
    public synchronized void addEntitlement(String id, String title, long networkPacksValue, String startedAt, String expireOn) {
        JsonObject entitlement = new JsonObject();
        entitlement.addProperty("userEntitlementId", id);
        entitlement.addProperty("title", title);
        entitlement.addProperty("description", title);
        entitlement.addProperty("networkPacksValue", networkPacksValue);
        entitlement.addProperty("token", "token-" + id);
        entitlement.addProperty("duration", 1);
        entitlement.addProperty("validityType", "days");
        entitlement.addProperty("startedAt", startedAt);
        entitlement.addProperty("expireOn", expireOn);
        entitlements.add(entitlement);
    }

    public int getRequestCount() {
        return requests.get();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String key = keyName.isEmpty() ? null : exchange.getRequestHeaders().getFirst(keyName);
        if (key == null || !key.equals(keyValue)) {
            respond(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (this) {
            answer.add("entitlement", entitlements.deepCopy());
        }
        respond(exchange, 200, "application/json", answer.toString());
    }
}
