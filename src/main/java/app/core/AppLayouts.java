package app.core;

import de.telekom.gca.R;

/**
 * The layouts of the login web views.
 */
public final class AppLayouts {

    public static final int fhis_webview = R.layout.fhis_webview;

    private AppLayouts() {
    }
}
