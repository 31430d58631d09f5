package com.sollevel.auth.gis.state;

/**
 * Limits of the GIS discovery.
 */
public final class GisLimits {

    /**
     * Times a lookup is repeated when the gateway answers with an error page (503) or an empty
     * session.
     */
    public static final int maxRetries = 3;

    /**
     * Redirects and meta refreshes followed before the discovery gives up.
     */
    public static final int maxRedirects = 6;

    private GisLimits() {
    }
}
