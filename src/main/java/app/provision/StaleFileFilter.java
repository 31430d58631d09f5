package app.provision;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the entries of a folder that no longer exist in the reference folder, so that they can
 * be deleted.
 */
class StaleFileFilter implements FilenameFilter {
    final ProvisionManager manager;
    final File reference;

    StaleFileFilter(ProvisionManager manager, File reference) {
        this.manager = manager;
        this.reference = reference;
    }

    @Override
    public boolean accept(File dir, String name) {
        return !new File(reference, name).exists();
    }
}
