/*
 * Handles a click on the email-verified screen by opening the email input screen with the
 * activity's domainList.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

class AcaEmailVerifiedClickListener implements View.OnClickListener {
    private final AcaEmailVerifiedActivity activity;
    
    AcaEmailVerifiedClickListener(AcaEmailVerifiedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.launchEmailInputActivity(activity.domainList);
    }
}
