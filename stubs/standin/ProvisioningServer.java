/*
 * Stand-in for the provider's provisioning server. It serves the profile and directory files
 * that a test or run places in it, answering a profile request with the resource list
 * (UpdateResponse) that names them. Its activation part is a sign-in service and so only a plain
 * stand-in: it accepts the one account (profile id and PIN) that the test or run sets up and
 * refuses any other.
 *
 *   GET  /dialerid                       a new client (dialer) id
 *   GET  /profilefinder?profileid=ID...  resource list of an open profile; 403 when the profile
 *                                        needs sign-in; 404 for an unknown profile
 *   POST /login  profileid=ID.V0&pin=PIN 200 with a session cookie for the account; 401 otherwise
 *   GET  /update?profileid=ID.V0...      resource list for a signed-in session; 403 without one
 *   GET  /profileupdate...               resource list of the update set up, or an empty list
 *   GET  /files/NAME                     a placed file
 *   POST /confirm                        stores an activation confirmation
 *   POST /activate  key=K&token=T...     the web activation of an activation link's token (see
 *                                        addActivationToken), once: a page whose hidden fields
 *                                        activationData and decryptKey hold the activation
 *                                        document (ActivationData/Result: ProfileId, Email, new
 *                                        AcaSecret and AcaUserAuthToken, JobData with the
 *                                        profile's resource list), AES-encrypted with a new key
 *                                        that is RSA-encrypted with the public key K; 403 for
 *                                        another token
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class ProvisioningServer extends StandInServer {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** profile id -> type -> file name */
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    private final Map<String, String> update = new LinkedHashMap<>();
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());
    /** activation link token -> profile id and e-mail address */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private volatile String accountProfileId;
    private volatile String accountPin;

    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /**
     * A profile and its resources, given as type and file name pairs, e.g. "profile",
     * "Profile.zip", "directory", "Directory.zip".
     */
    public void addProfile(String profileId, String... typesAndNames) {
        Map<String, String> resources = new LinkedHashMap<>();
        for (int i = 0; i + 1 < typesAndNames.length; i += 2) {
            resources.put(typesAndNames[i], typesAndNames[i + 1]);
        }
        profiles.put(profileId, resources);
    }

    /**
     * The one account that signs in: a profile that needs it and its PIN.
     */
    public void setAccount(String profileId, String pin) {
        accountProfileId = profileId;
        accountPin = pin;
    }

    /**
     * An activation link's token (mailed to the user by the ACA migration) for the profile.
     */
    public void addActivationToken(String token, String profileId, String email) {
        tokens.put(token, new String[] { profileId, email });
    }

    /**
     * What the next profile update brings, as type and file name pairs; none means up to date.
     */
    public synchronized void setUpdate(String... typesAndNames) {
        update.clear();
        for (int i = 0; i + 1 < typesAndNames.length; i += 2) {
            update.put(typesAndNames[i], typesAndNames[i + 1]);
        }
    }

    private String resourceList(Map<String, String> resources) {
        StringBuilder xml = new StringBuilder("<UpdateResponse>");
        for (Map.Entry<String, String> resource : resources.entrySet()) {
            xml.append("<Resource type=\"").append(resource.getKey()).append("\" name=\"").append(resource.getValue())
                    .append("\" url=\"").append(baseUrl()).append("/files/").append(resource.getValue()).append("\"/>");
        }
        return xml.append("</UpdateResponse>").toString();
    }

    private static String stripVersion(String profileId) {
        return profileId != null && profileId.endsWith(".V0") ? profileId.substring(0, profileId.length() - 3) : profileId;
    }

    private boolean signedIn(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String c = cookie.trim();
                    if (c.startsWith("session=") && sessions.contains(c.substring("session=".length()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/files/")) {
            byte[] data = files.get(path.substring("/files/".length()));
            if (data == null) {
                respond(exchange, 404, "text/plain", "no such file");
            } else {
                respond(exchange, 200, "application/octet-stream", data);
            }
        } else if (path.equals("/dialerid")) {
            respond(exchange, 200, "text/plain", "C" + UUID.randomUUID().toString().replace("-", ""));
        } else if (path.equals("/profilefinder")) {
            String profileId = query.get("profileid");
            Map<String, String> resources = profileId == null ? null : profiles.get(profileId.trim());
            if (resources == null) {
                respond(exchange, 404, "text/plain", "unknown profile");
            } else if (profileId.trim().equals(accountProfileId)) {
                respond(exchange, 403, "text/plain", "sign-in required");
            } else {
                respond(exchange, 200, "text/xml", resourceList(resources));
            }
        } else if (path.equals("/login")) {
            Map<String, String> form = params(body(exchange));
            String profileId = stripVersion(form.get("profileid"));
            String pin = form.get("pin");
            if (accountProfileId != null && accountProfileId.equals(profileId) && accountPin != null && accountPin.equals(pin)) {
                String token = UUID.randomUUID().toString();
                sessions.add(token);
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                respond(exchange, 200, "text/plain", "OK");
            } else {
                respond(exchange, 401, "text/plain", "refused");
            }
        } else if (path.equals("/update")) {
            Map<String, String> resources = profiles.get(String.valueOf(stripVersion(query.get("profileid"))));
            if (!signedIn(exchange)) {
                respond(exchange, 403, "text/plain", "not signed in");
            } else if (resources == null) {
                respond(exchange, 404, "text/plain", "unknown profile");
            } else {
                respond(exchange, 200, "text/xml", resourceList(resources));
            }
        } else if (path.equals("/profileupdate")) {
            String list;
            synchronized (this) {
                list = resourceList(update);
            }
            respond(exchange, 200, "text/xml", list);
        } else if (path.equals("/activate")) {
            Map<String, String> form = params(body(exchange));
            String[] user = form.get("token") == null ? null : tokens.remove(form.get("token"));
            Map<String, String> resources = user == null ? null : profiles.get(user[0]);
            if (resources == null || form.get("key") == null) {
                respond(exchange, 403, "text/plain", "unknown token");
                return;
            }
            String document = "<ActivationData><Result><ProfileId>" + user[0] + "</ProfileId><Email>" + user[1] + "</Email><AcaSecret>"
                    + UUID.randomUUID() + "</AcaSecret><AcaUserAuthToken>" + UUID.randomUUID() + "</AcaUserAuthToken><JobData>"
                    + resourceList(resources).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                    + "</JobData></Result></ActivationData>";
            try {
                SecretKey aes = KeyGenerator.getInstance("AES").generateKey();
                Cipher data = Cipher.getInstance("AES/ECB/PKCS5Padding");
                data.init(Cipher.ENCRYPT_MODE, aes);
                Cipher key = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                key.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(form.get("key")))));
                respond(exchange, 200, "text/html", "<html><body><input type=\"hidden\" id=\"activationData\" value=\""
                        + Base64.getEncoder().encodeToString(data.doFinal(document.getBytes(StandardCharsets.UTF_8)))
                        + "\"><input type=\"hidden\" id=\"decryptKey\" value=\""
                        + Base64.getEncoder().encodeToString(key.doFinal(aes.getEncoded())) + "\"></body></html>");
            } catch (Exception e) {
                respond(exchange, 400, "text/plain", "bad key: " + e);
            }
        } else if (path.equals("/confirm")) {
            body(exchange);
            respond(exchange, 200, "text/plain", "OK");
        } else {
            respond(exchange, 404, "text/plain", "not found");
        }
    }
}
