package app.core;

import de.telekom.gca.R;

/**
 * The view ids that the login web views look up.
 */
public final class AppIds {

    public static final int webkit = R.id.webkit;

    private AppIds() {
    }
}
