/*
 * Refreshes the debug activity's network list and notifies its adapter. It then reposts the
 * activity's refreshTask after 5000 ms, so the refresh repeats every five seconds.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Handler;

class ThemisDebugRefreshTask implements Runnable{

    final ThemisDebugActivity activity;

    ThemisDebugRefreshTask(ThemisDebugActivity activity1){
        activity = activity1;
    }

    @Override
    public void run() {
        activity.loadNetworks();
        activity.networkAdapter.notifyDataSetChanged();
        final Handler hnd = new Handler();
        hnd.postDelayed(activity.refreshTask, 5000);
    }

}
