/*
 * Receives broadcasts for the usage dashboard and, for UsageTracker's refresh action, passes
 * UsageTracker's current data to applyUsageData.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.usage.UsageTracker;

class UsageDataReceiver extends BroadcastReceiver {

    final UsageDashboard dashboard;

    UsageDataReceiver(UsageDashboard dashboard1){
        dashboard = dashboard1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts with any other action are ignored.
        if(intent.getAction().equals(UsageTracker.usageRefreshAction)){
            dashboard.applyUsageData(UsageTracker.getInstance(dashboard.getApplicationContext()).getData());
        }
    }
}
