package app.callback;

import android.content.Context;

/**
 * What ProvisionManager asks of the app around provisioning: refresh after an update, clear the
 * hotspot data, and react to a deactivation. The app registers it with
 * ProvisionManager.setProvisionManagerCallback.
 */
public interface ProvisionCallback {
    void deleteHotspotDb(Context context);

    void handleDeactivated();

    void handleProvisionDeactivated();

    void handleUpdate();
}
