package com.fendaTro.OpenMobile.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fendaTro.OpenMobile.Ui.GcmActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import standin.AppState;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    private static Intent push(String messageType) {
        Intent intent = new Intent(GoogleCloudMessaging.ACTION_RECEIVE);
        if (messageType != null) {
            intent.putExtra("message_type", messageType);
        }
        intent.putExtra("message", "Maintenance tonight");
        intent.putExtra("job", "job-7");
        return intent;
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheMessageScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // a deleted-messages notice from the push service shows nothing
        new GcmBroadcastReceiver().onReceive(app, push(GoogleCloudMessaging.MESSAGE_TYPE_DELETED));
        new GcmBroadcastReceiver().onReceive(app, push(null));
        // the notifications manager posts on its own thread
        AppState.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(manager).getAllNotifications().isEmpty();
            }
        }, 5000);

        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(GcmActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Maintenance tonight", opened.getStringExtra("message"));
        assertEquals("job-7", opened.getStringExtra("job"));
    }
}
