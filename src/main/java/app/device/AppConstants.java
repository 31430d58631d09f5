package app.device;

/**
 * The user agent that the app's HTTP clients send. Their callers name it after the parameter
 * they hand it to (a log tag, a client name, a URL...), but every one of these names reaches
 * the clients as the user agent, so all of them hold the same value.
 */
public class AppConstants {

    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) WifiClient";

    public static final String logTag = USER_AGENT;
    public static final String clientId = USER_AGENT;
    public static final String appKey = USER_AGENT;
    public static final String apacheInstanceName = USER_AGENT;
    public static final String HTTP_CLIENT_NAME = USER_AGENT;
    public static final String serverUrl = USER_AGENT;
    public static final String WEB_URL = USER_AGENT;
    public static final String GCM_ACK_URL = USER_AGENT;

    private AppConstants() {
    }
}
