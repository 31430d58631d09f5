/*
 * Stand-in for the provider's credentials check service (the service configuration's
 * url.credentialsCheck, which the account screen's check posts to): it answers the JSON the app
 * posts (username, password, ...) with {"status": "AUTHENTICATED"} for the account the test or
 * run sets up and {"status": "NOT_AUTHENTICATED"} for any other; a body that is not such JSON
 * gets 400.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class CredentialsCheckServer extends StandInServer {
    private volatile String username;
    private volatile String password;

    public void setAccount(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            request = new JsonParser().parse(body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            respond(exchange, 400, "text/plain", "not a credentials check");
            return;
        }
        boolean ok = username != null && request.has("username") && request.has("password")
                && username.equals(request.get("username").getAsString()) && password.equals(request.get("password").getAsString());
        respond(exchange, 200, "application/json", "{\"status\": \"" + (ok ? "AUTHENTICATED" : "NOT_AUTHENTICATED") + "\"}");
    }
}
