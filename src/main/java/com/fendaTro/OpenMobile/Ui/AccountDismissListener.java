/*
 * Closes the account screen when the account notification is dismissed with its Accept button.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

class AccountDismissListener implements DismissListener {    
    final AccountActivity activity;
    
    AccountDismissListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotificationDismissed(NotificationButton button) {
        switch (button.getType()) {
        
            // No break follows finish(), so Accept falls into default, which only breaks. Every
            // other button type does nothing.
            case Accept:
                activity.finish();
            default:
                break;
        }                                                
    }
}
