/*
 * Stand-in for the provider's ACA (auto-assigned credentials) migration service, named by the
 * service configuration's url.acaMigration. It holds the users the test or run sets up (e-mail
 * address and profile id) and answers the JSON request the app posts with {"status": ...}:
 *
 *   request SendEmail, email E   EMAIL_SENT for a user's address, and the user is mailed an
 *                                activation link (clientx://dyncred?token=T, see mailedLink)
 *                                whose token the activation server takes for the user's profile;
 *                                VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND for another address of a
 *                                user's domain; INVALID_EMAIL_COMPANY_NOT_FOUND for any other
 *   any other request            400
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AcaMigrationServer extends StandInServer {
    private final ProvisioningServer activation;
    /** e-mail address -> profile id */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** e-mail address -> the last link mailed to it */
    private final Map<String, String> mailbox = new ConcurrentHashMap<>();

    public AcaMigrationServer(ProvisioningServer activation) {
        this.activation = activation;
    }

    public void addUser(String email, String profileId) {
        users.put(email.toLowerCase(), profileId);
    }

    /** The activation link last mailed to the address, or null. */
    public String mailedLink(String email) {
        return mailbox.get(email.toLowerCase());
    }

    private boolean isUsersDomain(String email) {
        String domain = email.substring(email.indexOf('@') + 1);
        for (String user : users.keySet()) {
            if (user.endsWith("@" + domain)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            request = new JsonParser().parse(body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        if (!request.has("request") || !"SendEmail".equals(request.get("request").getAsString()) || !request.has("email")) {
            respond(exchange, 400, "text/plain", "unknown request");
            return;
        }
        String email = request.get("email").getAsString().toLowerCase();
        String status;
        if (users.containsKey(email)) {
            String token = UUID.randomUUID().toString();
            activation.addActivationToken(token, users.get(email), email);
            mailbox.put(email, "clientx://dyncred?token=" + token);
            status = "EMAIL_SENT";
        } else {
            status = isUsersDomain(email) ? "VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND" : "INVALID_EMAIL_COMPANY_NOT_FOUND";
        }
        respond(exchange, 200, "application/json", "{\"status\": \"" + status + "\"}");
    }
}
