package app.http;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Quotes the characters of a URL that java.net.URI refuses (spaces, non-ASCII text, ...) so that
 * the URL can be sent.
 */
class UrlEncoder {

    /**
     * Returns the URL with each part quoted; the URL as given when it cannot be split into parts.
     */
    String encodeUrl(String url) {
        try {
            URL parsed = new URL(url);
            URI uri = new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
                    parsed.getPath(), parsed.getQuery(), parsed.getRef());
            return uri.toASCIIString();
        } catch (MalformedURLException e) {
            return url;
        } catch (URISyntaxException e) {
            return url;
        }
    }
}
