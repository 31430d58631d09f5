/*
 * Stand-in for the provider's push server, where the app registers the push (GCM) registration id
 * of the device. It keeps the registrations it receives, in arrival order.
 *
 *   POST (register path)  {"regToken":...,"profileId":...,...}  200 {"status":"success","regToken":...}
 *                         400 {"status":"failed"} for a body that is no JSON object or has no regToken
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushServer extends StandInServer {
    public static final String REGISTER_PATH = "/push/register";

    private final List<JsonObject> registrations = Collections.synchronizedList(new ArrayList<>());

    public String registerUrl() {
        return baseUrl() + REGISTER_PATH;
    }

    public List<JsonObject> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(REGISTER_PATH)) {
            respond(exchange, 404, "application/json", "{\"status\":\"failed\"}");
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null || !request.has("regToken") || request.get("regToken").getAsString().isEmpty()) {
            respond(exchange, 400, "application/json", "{\"status\":\"failed\"}");
            return;
        }
        registrations.add(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("regToken", request.get("regToken"));
        respond(exchange, 200, "application/json", answer.toString());
    }
}
