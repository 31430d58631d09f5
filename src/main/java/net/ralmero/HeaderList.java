package net.ralmero;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers in the order they were added. Adding a name again replaces its value.
 */
public class HeaderList {
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
