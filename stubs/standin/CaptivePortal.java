/*
 * Stand-in for a captive portal (the access gateway of a hotspot), which cannot be had. It holds
 * one account and answers the am-I-on probe with a redirect to its portal page until a login with
 * that account succeeded; then the probe goes through with the text a free connection gets. The
 * portal page has the form the chosen protocol reads:
 *
 *   GET  /amion          the probe: 302 to /portal, or 200 with the online text once logged in
 *   GET  /portal         GIS and GC: a page with the WISPr XML (MessageType 100, LoginURL
 *                        /gis/login on the https port: GIS gateways take logins over https only);
 *                        CG, until its captcha is solved: the same message naming the captcha
 *                        (RedirectionURL /captcha) and its poll (LoginResultsURL /captcha/result)
 *                        in place of the LoginURL;
 *                        FHIS: an HTML form that accepts the terms (GET /fhis/accept);
 *                        FORM: an HTML login form (POST /form/login with username and password);
 *                        TERMS: a form that only asks to accept the terms (POST /terms/accept)
 *   POST /gis/login      UserName, Password, OriginatingServer: GIS reply 120 with code 50 (and
 *                        LogoffURL /gis/logoff) for the account, code 100 for any other
 *                        GC: for the account, until its captcha is solved, reply 120 with code
 *                        201 (pending, Delay 1) naming the captcha and its poll as CG's page does
 *   GET  /gis/logoff     GIS reply 130 with code 150; logged out
 *   GET  /captcha        a sum to solve, "How much is A plus B?", posted to /captcha/solve
 *   POST /captcha/solve  answer: the right sum solves the captcha (GC: logged in)
 *   GET  /captcha/result poll reply 140 with code 201 (Delay 1) until solved; then GC: reply 140
 *                        with code 50, CG: the portal page's message with its LoginURL
 *   FLT2: the portal page's GIS redirect names a login URL with a session (";jsessionid=S");
 *   GET  /amion;jsessionid=S   once the captcha is solved, the session is authenticated at the
 *                        probe URL: GIS reply 120 with code 50 for the session, 100 for another
 *   GET  /fhis/accept?user=U&pass=P   "Welcome" page for the account, "Login failed" otherwise
 *   POST /form/login     username and password: for the account a redirect (302) back to the
 *                        probe, which now goes through; "Login failed" otherwise
 *   POST /terms/accept   agree=on: a redirect (302) back to the probe, which now goes through;
 *                        "Login failed" without it
 *   POST /oaa/auth       open access: JSON with sessionId, username (the NAI, led by the session
 *                        id) and password, answered
 *                        {"status": "accept"} for the account (then logged in), "reject" otherwise
 *   POST /oaa/stop       open access session stop: {"status": "accept"}; logged out
 *   Both open access requests' timestamps (UTC) are kept, in the order they came.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CaptivePortal extends StandInServer {

    public enum Protocol { GIS, GC, CG, FLT2, FHIS, FORM, TERMS }

    private final Protocol protocol;
    private final String username;
    private final String password;
    private final String onlineText;
    private volatile boolean loggedIn;
    private volatile int loginAttempts;
    private final String session = Long.toHexString(Double.doubleToLongBits(Math.random()));
    private final int[] sum = { 1 + (int) (Math.random() * 9), 1 + (int) (Math.random() * 9) };
    private volatile boolean captchaSolved;
    private final List<String> oaaTimestamps = new CopyOnWriteArrayList<>();

    public CaptivePortal(Protocol protocol, String username, String password, String onlineText) {
        this.protocol = protocol;
        this.username = username;
        this.password = password;
        this.onlineText = onlineText;
    }

    @Override
    public synchronized void start() throws IOException {
        super.start();
        startSecure();
    }

    /** The URL to probe, for the test's am-I-on entry. */
    public String probeUrl() {
        return baseUrl() + "/amion";
    }

    /** A network without a login: the probe goes through from the start. */
    public void open() {
        loggedIn = true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public List<String> getOaaTimestamps() {
        return oaaTimestamps;
    }

    public int getLoginAttempts() {
        return loginAttempts;
    }

    private boolean checkAccount(String user, String pass) {
        loginAttempts++;
        loggedIn = username.equals(user) && password.equals(pass);
        return loggedIn;
    }

    private static String gisPage(String message) {
        return "<html><head><title>Hotspot</title></head><body>\n<!--\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
                + message + "\n</WISPAccessGatewayParam>\n-->\n</body></html>";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/amion;jsessionid=") && protocol == Protocol.FLT2) {
            boolean ok = path.equals("/amion;jsessionid=" + session);
            loginAttempts++;
            loggedIn = ok;
            respond(exchange, 200, "text/html", gisPage("<AuthenticationReply><MessageType>120</MessageType>"
                    + "<ResponseCode>" + (ok ? 50 : 100) + "</ResponseCode></AuthenticationReply>"));
        } else if (path.equals("/amion")) {
            if (loggedIn) {
                respond(exchange, 200, "text/html", "<html><body>" + onlineText + "</body></html>");
            } else {
                exchange.getResponseHeaders().set("Location", baseUrl() + "/portal");
                respond(exchange, 302, "text/html", "");
            }
        } else if (path.equals("/portal")) {
            respond(exchange, 200, "text/html", portalPage());
        } else if (path.equals("/gis/login") && method.equals("POST") && isGis()) {
            Map<String, String> form = params(body(exchange));
            boolean ok = checkAccount(form.get("UserName"), form.get("Password"));
            if (ok && protocol == Protocol.GC && !captchaSolved) {
                loggedIn = false;
                respond(exchange, 200, "text/html", gisPage("<AuthenticationReply><MessageType>120</MessageType>"
                        + "<ResponseCode>201</ResponseCode><Delay>1</Delay>" + captchaTags() + "</AuthenticationReply>"));
                return;
            }
            respond(exchange, 200, "text/html", gisPage(loginReply(120, ok)));
        } else if (path.equals("/captcha") && (protocol == Protocol.GC || protocol == Protocol.CG)) {
            respond(exchange, 200, "text/html", "<html><body><form action=\"/captcha/solve\" method=\"post\">"
                    + "<p id=\"sum\">How much is " + sum[0] + " plus " + sum[1] + "?</p><input type=\"text\" name=\"answer\">"
                    + "<input type=\"submit\" value=\"Done\"></form></body></html>");
        } else if (path.equals("/captcha/solve") && method.equals("POST")) {
            captchaSolved = String.valueOf(sum[0] + sum[1]).equals(params(body(exchange)).get("answer"));
            loggedIn = captchaSolved && protocol == Protocol.GC;
            respond(exchange, 200, "text/html", "<html><body>" + (captchaSolved ? "Thank you" : "Wrong answer") + "</body></html>");
        } else if (path.equals("/captcha/result")) {
            respond(exchange, 200, "text/html", !captchaSolved ? gisPage("<AuthenticationPollReply><MessageType>140</MessageType>"
                    + "<ResponseCode>201</ResponseCode><Delay>1</Delay></AuthenticationPollReply>")
                    : protocol == Protocol.GC ? gisPage(loginReply(140, true)) : portalPage());
        } else if (path.equals("/gis/logoff") && isGis()) {
            loggedIn = false;
            respond(exchange, 200, "text/html",
                    gisPage("<LogoffReply><MessageType>130</MessageType><ResponseCode>150</ResponseCode></LogoffReply>"));
        } else if (path.equals("/fhis/accept") && protocol == Protocol.FHIS) {
            respond(exchange, 200, "text/html", resultPage(checkAccount(query.get("user"), query.get("pass"))));
        } else if (path.equals("/form/login") && method.equals("POST") && protocol == Protocol.FORM) {
            Map<String, String> form = params(body(exchange));
            sendOnToProbe(exchange, checkAccount(form.get("username"), form.get("password")));
        } else if (path.equals("/terms/accept") && method.equals("POST") && protocol == Protocol.TERMS) {
            loginAttempts++;
            loggedIn = "on".equals(params(body(exchange)).get("agree"));
            sendOnToProbe(exchange, loggedIn);
        } else if (path.equals("/oaa/auth") && method.equals("POST")) {
            String request = body(exchange);
            oaaTimestamps.add(jsonValue(request, "timestamp"));
            // the NAI starts with the session id (the unique session id of the network access)
            String user = jsonValue(request, "username");
            String sessionId = jsonValue(request, "sessionId");
            if (user != null && sessionId != null && user.startsWith(sessionId)) {
                user = user.substring(sessionId.length());
            }
            boolean ok = checkAccount(user, jsonValue(request, "password"));
            respond(exchange, 200, "application/json", "{\"status\": \"" + (ok ? "accept" : "reject") + "\"}");
        } else if (path.equals("/oaa/stop") && method.equals("POST")) {
            oaaTimestamps.add(jsonValue(body(exchange), "timestamp"));
            loggedIn = false;
            respond(exchange, 200, "application/json", "{\"status\": \"accept\"}");
        } else {
            respond(exchange, 404, "text/plain", "not found");
        }
    }

    private boolean isGis() {
        return protocol == Protocol.GIS || protocol == Protocol.GC || protocol == Protocol.CG;
    }

    private String captchaTags() {
        return "<RedirectionURL>" + baseUrl() + "/captcha</RedirectionURL><LoginResultsURL>" + baseUrl()
                + "/captcha/result</LoginResultsURL>";
    }

    /** A GIS reply of the given type to a login: code 50 (with the LogoffURL) or 100. */
    private String loginReply(int messageType, boolean ok) {
        String reply = messageType == 140 ? "AuthenticationPollReply" : "AuthenticationReply";
        return "<" + reply + "><MessageType>" + messageType + "</MessageType>"
                + "<ResponseCode>" + (ok ? 50 : 100) + "</ResponseCode>"
                + (ok ? "<LogoffURL>" + baseUrl() + "/gis/logoff</LogoffURL>" : "")
                + "</" + reply + ">";
    }

    /** After a login: the client is sent back to the probe, or shown the failure page. */
    private void sendOnToProbe(HttpExchange exchange, boolean loggedIn) throws IOException {
        if (loggedIn) {
            exchange.getResponseHeaders().set("Location", probeUrl());
            respond(exchange, 302, "text/html", "");
        } else {
            respond(exchange, 200, "text/html", resultPage(false));
        }
    }

    /** The string value of a key of a JSON object, or null. */
    private static String jsonValue(String json, String key) {
        try {
            com.google.gson.JsonElement value = new com.google.gson.JsonParser().parse(json).getAsJsonObject().get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String resultPage(boolean ok) {
        return ok ? "<html><body><h1>Welcome</h1>You are connected.</body></html>"
                : "<html><body><h1>Login failed</h1></body></html>";
    }

    private String portalPage() {
        switch (protocol) {
            case GIS:
            case GC:
            case CG:
                return gisPage("<Redirect><AccessProcedure>1.0</AccessProcedure><LocationName>Stand-in</LocationName>"
                        + (protocol == Protocol.CG && !captchaSolved ? captchaTags()
                                : "<LoginURL>" + secureBaseUrl() + "/gis/login</LoginURL>")
                        + "<AbortLoginURL>" + baseUrl() + "/gis/logoff</AbortLoginURL>"
                        + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect>");
            case FLT2:
                return gisPage("<Redirect><AccessProcedure>1.0</AccessProcedure><LocationName>Stand-in</LocationName>"
                        + "<LoginURL>" + baseUrl() + "/flt2/login;jsessionid=" + session + "</LoginURL>"
                        + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect>");
            case FHIS:
                return "<html><head><title>Free Wi-Fi</title></head><body><h1>Free Wi-Fi terms</h1>"
                        + "<form id=\"terms\" action=\"/fhis/accept\" method=\"get\">"
                        + "<input type=\"text\" name=\"user\"><input type=\"password\" name=\"pass\">"
                        + "<input type=\"checkbox\" name=\"agree\"><input type=\"submit\" value=\"Connect\">"
                        + "</form></body></html>";
            case TERMS:
                return "<html><head><title>Free Wi-Fi</title></head><body><h1>Accept the terms of use</h1>"
                        + "<form id=\"terms\" action=\"/terms/accept\" method=\"post\">"
                        + "<input type=\"checkbox\" id=\"agree\" name=\"agree\">"
                        + "<input type=\"submit\" id=\"go\" value=\"Connect\"></form></body></html>";
            default:
                return "<html><head><title>Hotspot login</title></head><body>"
                        + "<form action=\"/form/login\" method=\"post\">"
                        + "<input type=\"text\" name=\"username\"><input type=\"password\" name=\"password\">"
                        + "<input type=\"submit\" value=\"Login\"></form></body></html>";
        }
    }
}
