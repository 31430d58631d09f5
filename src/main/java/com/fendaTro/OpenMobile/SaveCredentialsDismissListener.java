/*
 * Dismiss listener for the credential-check confirm dialogs. Only a Reject (Cancel) dismissal
 * makes the validator save the unverified credentials, and other buttons change nothing.
 */
package com.fendaTro.OpenMobile;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

/**
 * Save credentials handler
 *
 */
class SaveCredentialsDismissListener implements DismissListener {

    final CredentialsValidator validator;

    SaveCredentialsDismissListener(CredentialsValidator app) {
        this.validator = app;
    }

    @Override
    public void onNotificationDismissed(NotificationButton button) {
        switch (button.getType()) {
            case Reject:
                // save the unverified credentials
                validator.saveCredentials();
                break;
            default:
                break;
        }
    }
}
