package app.device;

/**
 * One am-I-on probe of the engine configuration (Engine/Connectivity/AmIOn/UrlList/UrlEntry): the
 * URL to fetch, the text that a connection with open Internet access gets back in the body, and
 * the user agent to send. A captive portal answers the same URL with a redirect or a login page
 * instead.
 */
public class AmIOnEntry {

    private final String url;
    private final String response;
    private final String userAgent;

    public AmIOnEntry(String url, String response, String userAgent) {
        this.url = url;
        this.response = response;
        this.userAgent = userAgent;
    }

    public String getUrl() {
        return url;
    }

    public String getResponse() {
        return response;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
