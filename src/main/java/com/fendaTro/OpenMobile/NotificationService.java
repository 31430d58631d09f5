package com.fendaTro.OpenMobile;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import app.device.Logger2;

import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;

/**
 * Work queued after the device booted (ServiceEnqueuer, job 10340): it brings up the app, and with
 * it the notifications, so that they are posted without the user opening the app.
 */
public class NotificationService extends JobIntentService {
    private static final String TAG = "OM.NotificationService";

    @Override
    protected void onHandleWork(Intent intent) {
        Logger2.i(TAG, "notifications ready after boot");
        NotificationsManager.init();
    }
}
