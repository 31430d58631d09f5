package app.core;

import de.telekom.gca.R;

/**
 * The app's boolean settings, by resource id.
 */
public final class AppResources {

    public static final int save_nb_networks = R.bool.save_nb_networks;
    public static final int production_build = R.bool.production_build;
    public static final int disable_demeter = R.bool.disable_demeter;

    private AppResources() {
    }
}
