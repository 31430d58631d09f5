package app.provision;

import android.content.Context;

import app.device.StringUtils;
import app.policy.ActivationXml;
import app.policy.ActiveProfileManager;

/**
 * Keeps what the wizard's activation document says about the user: the e-mail address it was
 * activated with. Nothing is written for a missing document.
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
    }
}
