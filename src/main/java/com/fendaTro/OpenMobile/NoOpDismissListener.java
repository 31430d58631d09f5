/*
 * Dismiss listener for the plain result dialog. It holds the validator it was given but takes no
 * action on dismissal.
 */
package com.fendaTro.OpenMobile;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

/**
 * Noop listener for notification dismiss
 *
 */
class NoOpDismissListener implements DismissListener {

    final CredentialsValidator validator;

    NoOpDismissListener(CredentialsValidator app) {
        this.validator = app;
    }

    @Override
    public void onNotificationDismissed(NotificationButton button) {
        // no-op
    }
}
