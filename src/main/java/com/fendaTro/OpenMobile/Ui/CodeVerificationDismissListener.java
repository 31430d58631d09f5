/*
 * When a notification is dismissed, opens the activation activity with the stored code if the
 * Accept button closed it; other buttons do nothing.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

class CodeVerificationDismissListener implements DismissListener {

    final ActivationCodeVerificationActivity activity;
    /**
     * Kept from construction and passed unchanged to openActivationActivity.
     */
    final String code;

    CodeVerificationDismissListener(ActivationCodeVerificationActivity ca, String c) {
        activity = ca;
        code = c;
    }

    @Override
    public void onNotificationDismissed(NotificationButton button) {

        switch (button.getType()) {
            case Accept:
                activity.openActivationActivity(code);
                break;
            default:
        }
    }
}
