package com.sollevel.aid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.Logger2;

/**
 * Told (by local broadcast) that the client id has arrived: the AID record can now carry it, so
 * the pending upload starts.
 */
class ClientIdReceiver extends BroadcastReceiver {
    final AidRecordManager manager;

    ClientIdReceiver(AidRecordManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.i(AidRecordManager.TAG, "client id received");
        manager.clientIdValid = true;
        manager.startUpload();
    }
}
