/*
 * Continue button of the email verification start screen. It logs the click and opens the email
 * input screen with the activity's domainList.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

import app.device.Logger2;

class ContinueClickListener2 implements View.OnClickListener {
    private final AcaEmailVerificationStartActivity activity;
    
    ContinueClickListener2(AcaEmailVerificationStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger2.i("OM.AcaEmailVerificationStartActivity", "Clicking continue button.");
        activity.launchEmailInputActivity(activity.domainList);
    }
}
