/*
 * Reacts to the account notification being dismissed with its Reject button. It saves the
 * credentials, marks them as incorrect in the active profile and closes the account screen.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.CredentialsValidator;
import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

import app.policy.ActiveProfileManager;

class AccountRejectListener implements DismissListener {    
    final AccountActivity activity;

    AccountRejectListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotificationDismissed(NotificationButton button) {
        switch (button.getType()) {
            // Reject falls through into default, which only breaks. Any other button type skips
            // all three steps.
            case Reject:
                CredentialsValidator.getInstance().saveCredentials();
                ActiveProfileManager.getInstance(activity.getApplicationContext()).setCredentialsAreIncorrect(true);
                activity.finish();
            default:
                break;
        }                                                
    }
}
