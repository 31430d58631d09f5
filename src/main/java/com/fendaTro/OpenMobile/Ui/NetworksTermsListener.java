/*
 * Dismiss handler for NetworksActivity's terms dialog. An Accept button records acceptance through
 * ConnectionUtil; any other button type records nothing. Either way the activity's agreementDialog
 * field is cleared, so the activity no longer treats the dialog as open.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;

import sdk.core.util.Logger;

class NetworksTermsListener implements DismissListener
{
    final NetworksActivity activity;
    
    NetworksTermsListener(NetworksActivity activity) 
    {
        this.activity = activity;
    }

    @Override
    public void onNotificationDismissed(NotificationButton button) 
    {
        switch(button.getType())
        {
        case Accept:
            // set the flag, then continue
            ConnectionUtil.setTnCAccepted();
            Logger.ui(NetworksActivity.TAG, "TC Accepted.");
            break;

        default:
            break;
        }
        // Cleared for every button, after the switch, so any way of closing the dialog resets the
        // field.
        activity.agreementDialog = null;
    }
}
