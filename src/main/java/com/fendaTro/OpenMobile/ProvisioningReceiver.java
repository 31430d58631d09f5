/*
 * Forwards client provisioning results to NotificationHelper. A broadcast whose action matches
 * ClientProvisioning.resultAction has its integer result extra read and passed to
 * showProvisionResult, and any other action is ignored.
 */
package com.fendaTro.OpenMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.service.ClientProvisioning;

/**
 * Broadcast receiver that processes client provisioning intents
 */
class ProvisioningReceiver extends BroadcastReceiver {

    final NotificationHelper controller;
    
    ProvisioningReceiver(NotificationHelper controller) {
        this.controller = controller;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ClientProvisioning.resultAction)) {
            // -1 is passed on when the intent carries no result extra.
            int result = intent.getIntExtra(ClientProvisioning.resultExtra, -1);
            controller.showProvisionResult(result);
        }
    }

}
