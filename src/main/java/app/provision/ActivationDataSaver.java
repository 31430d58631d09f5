package app.provision;

import android.content.Context;

import app.device.StringUtils;
import app.policy.ActivationXml;
import app.policy.ActiveProfileManager;
import app.policy.PrefStore;

/**
 * Keeps what the wizard's activation document says about the user: the e-mail address it was
 * activated with, and the auto-assigned credentials (ACA secret and user auth token) it brings,
 * which make the credentials auto-assigned. Nothing is written for a missing document.
 */
class ActivationDataSaver {
    private final Context context;

    ActivationDataSaver(Context context) {
        this.context = context;
    }

    void save(ActivationXml activationData) {
        if (activationData == null) {
            return;
        }
        if (!StringUtils.isNullOrEmpty(activationData.getEmail())) {
            ActiveProfileManager.getInstance(context).setEmail(activationData.getEmail());
        }
        if (!StringUtils.isNullOrEmpty(activationData.getAcaSecret()) && !StringUtils.isNullOrEmpty(activationData.getAcaUserAuthToken())) {
            PrefStore.getInstance(context).setACASecret(activationData.getAcaSecret());
            PrefStore.getInstance(context).setACAUserAuthToken(activationData.getAcaUserAuthToken());
            ActiveProfileManager.getInstance(context).setAutoAssignedCredentials(true);
        }
    }
}
