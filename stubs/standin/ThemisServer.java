/*
 * Stand-in for the provider's Themis (Kronos) server: does the server's side of the ECDH key
 * exchange on P-521 with spongycastle, keeps each derived key under its key id, and answers signed
 * AP status requests from what they carry (a request whose signature does not match the key is
 * refused with 401). It knows the SSIDs given to addAp; an AP it does not know is left out of the
 * answer.
 *
 *   POST /themis/keyexchange  {"kx","ky" (Base64 of 66-byte coordinates),"id","cid"}
 *        -> {"kx","ky","id","cid" (Base64),"ttml" (minutes)}
 *   POST /themis/apquery      {"id","ts","aps":[{"ssid","bssids","open"}]}, headers
 *        X-Themis-Key-Id and X-Themis-Signature (hex HMAC-SHA256 of the body under the key)
 *        -> {"aps":[{"ssid","bssids","ttl","probe","networks":[{"t","ps","pb"}]}]}: an open AP
 *        gets an "open" network to probe (pb 1), a secured one a "secured" network (pb 0); the
 *        predicted success is 50 plus 10 for each BSSID, at most 100.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.x9.ECNamedCurveTable;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.BigIntegers;
import org.spongycastle.util.encoders.Hex;

public class ThemisServer extends StandInServer {
    private final SecureRandom random = new SecureRandom();
    private final ECDomainParameters domain;
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final Set<String> knownSsids = ConcurrentHashMap.newKeySet();
    private volatile int statusRequests;

    public ThemisServer() {
        X9ECParameters curve = ECNamedCurveTable.getByName("P-521");
        domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH(), curve.getSeed());
    }

    /**
     * The derived key (hex) stored under the key id (hex), or null.
     */
    public String keyFor(String keyIdHex) {
        return keys.get(keyIdHex);
    }

    /**
     * The provider has data on the access points of this SSID.
     */
    public void addAp(String ssid) {
        knownSsids.add(ssid);
    }

    public int getStatusRequests() {
        return statusRequests;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "text/plain", "POST only");
        } else if (path.endsWith("/keyexchange") || path.endsWith("/apquery")) {
            try {
                if (path.endsWith("/keyexchange")) {
                    keyExchange(exchange);
                } else {
                    apQuery(exchange);
                }
            } catch (JSONException e) {
                respond(exchange, 400, "text/plain", "bad request: " + e.getMessage());
            }
        } else {
            respond(exchange, 404, "text/plain", "no such service");
        }
    }

    private void keyExchange(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(body(exchange));
        BigInteger x = new BigInteger(1, Base64.getDecoder().decode(request.getString("kx")));
        BigInteger y = new BigInteger(1, Base64.getDecoder().decode(request.getString("ky")));
        ECPublicKeyParameters clientKey = new ECPublicKeyParameters(domain.getCurve().validatePoint(x, y), domain);

        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, random));
        AsymmetricCipherKeyPair serverPair = generator.generateKeyPair();
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(serverPair.getPrivate());
        byte[] secret = BigIntegers.asUnsignedByteArray(66, agreement.calculateAgreement(clientKey));
        SHA256Digest digest = new SHA256Digest();
        digest.update(secret, 0, secret.length);
        byte[] key = new byte[32];
        digest.doFinal(key, 0);

        byte[] keyId = new byte[5];
        random.nextBytes(keyId);
        keys.put(Hex.toHexString(keyId), Hex.toHexString(key));

        ECPublicKeyParameters serverKey = (ECPublicKeyParameters) serverPair.getPublic();
        JSONObject answer = new JSONObject();
        answer.put("kx", Base64.getEncoder().encodeToString(BigIntegers.asUnsignedByteArray(66, serverKey.getQ().getAffineXCoord().toBigInteger())));
        answer.put("ky", Base64.getEncoder().encodeToString(BigIntegers.asUnsignedByteArray(66, serverKey.getQ().getAffineYCoord().toBigInteger())));
        answer.put("id", Base64.getEncoder().encodeToString(keyId));
        answer.put("cid", request.optString("cid", ""));
        answer.put("ttml", 30);
        respond(exchange, 200, "application/json", answer.toString());
    }

    private void apQuery(HttpExchange exchange) throws IOException, JSONException {
        statusRequests++;
        String body = body(exchange);
        String key = keys.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Themis-Key-Id")));
        String signature = exchange.getRequestHeaders().getFirst("X-Themis-Signature");
        if (key == null || signature == null || !signature.equalsIgnoreCase(sign(key, body))) {
            respond(exchange, 401, "text/plain", "bad signature");
            return;
        }
        JSONArray aps = new JSONObject(body).getJSONArray("aps");
        JSONArray answers = new JSONArray();
        for (int i = 0; i < aps.length(); i++) {
            JSONObject ap = aps.getJSONObject(i);
            if (!knownSsids.contains(ap.getString("ssid"))) {
                continue;
            }
            boolean open = ap.optBoolean("open");
            JSONArray bssids = ap.optJSONArray("bssids");
            JSONObject network = new JSONObject();
            network.put("t", open ? "open" : "secured");
            network.put("net", ap.getString("ssid"));
            network.put("ps", Math.min(100, 50 + 10 * (bssids == null ? 0 : bssids.length())));
            network.put("pb", open ? 1 : 0);
            JSONObject answer = new JSONObject();
            answer.put("ssid", ap.getString("ssid"));
            answer.put("bssids", bssids == null ? new JSONArray() : bssids);
            answer.put("ttl", 3600);
            if (open) {
                answer.put("probe", "open");
            }
            answer.put("networks", new JSONArray().put(network));
            answers.put(answer);
        }
        respond(exchange, 200, "application/json", new JSONObject().put("aps", answers).toString());
    }

    private static String sign(String keyHex, String text) {
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(Hex.decode(keyHex)));
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return Hex.toHexString(out);
    }
}
