/*
 * Handles the install referrer client's setup result. On a successful connection it reads the
 * referrer details and saves the referrer URL as the token in ActivationState, and it only logs
 * the other results. After every setup result it ends the connection on the app's
 * installReferrerClient.
 */
package com.fendaTro.OpenMobile;

import app.policy.ActivationState;
import app.device.Logger2;

import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Listener for responses from InstallReferrerService
 *
 */
class InstallReferrerListener implements InstallReferrerStateListener {

    InstallReferrerListener(App app) {
        this.app = app;
    }

    /**
     * The App supplies both the referrer client and the context used for saving.
     */
    final App app;

    @Override
    public void onInstallReferrerServiceDisconnected() {
        Logger2.i("OM.App","onInstallReferrerServiceDisconnected: received disconnected from");
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        Logger2.i("OM.App","received response code:",responseCode);
        // Per the log lines, 0 means connected, 1 means the service is unavailable and 2 means not
        // supported. Any other code is only logged before disconnecting.
        switch (responseCode) {
            case 2:
                Logger2.i("OM.App","received feature not supported response");
                break;
            case 1:
                Logger2.i("OM.App","received  service unavailable response");
                break;
            case 0:
                Logger2.i("OM.App","Connection Established with InstallReferrerClient ");
                ReferrerDetails response = null;
                try {
                    // get referrer details (url etc.)
                    response = app.installReferrerClient.getInstallReferrer();
                } catch (Exception e) {
                    Logger2.e("OM.App", "Exception:" + e.getMessage());
                }
                if (response != null) {
                    String referrerUrl = response.getInstallReferrer();
                    long referrerClickTime = response.getReferrerClickTimestampSeconds();
                    long appInstallTime = response.getInstallBeginTimestampSeconds();
                    ActivationState.getInstance(app.getApplicationContext()).saveReferrerToken(referrerUrl);
                    Logger2.i("OM.App", "referrerClickTime=", referrerClickTime,"appInstallTime=",appInstallTime);
                    Logger2.v("OM.App","referrerUrl=" + referrerUrl);
                }
                break;
        }
        // disconnect the link
        app.installReferrerClient.endConnection();
    }
}
