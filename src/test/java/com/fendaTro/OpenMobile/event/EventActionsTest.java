package com.fendaTro.OpenMobile.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import app.common.lifecycle.ActivityVisibility;
import app.core.events.EventBus2;
import app.event.AccountChangedEvent;
import app.policy.DirectoryManager;

import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An event action of the profile's EventActions.xml runs when its event comes on the bus: here
 * the account change posts the notification the action names.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActionsTest {

    private static void write(String dir, String name, String xml) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(xml.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void accountChangeRunsItsNotifyAction() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String profile = DirectoryManager.getInstance(context)
                .makeConfigPath(DirectoryManager.ConfigType.Profile, DirectoryManager.ConfigSubtype.None, "");
        new File(profile).mkdirs();
        write(profile, "EventActions.xml", "<CustomEventActions><Events><Event name=\"OnAccountChanged\"><Actions>"
                + "<Action name=\"account\" synchronous=\"true\"><NotifyAction id=\"AccountChanged\"/></Action>"
                + "</Actions></Event></Events></CustomEventActions>");
        write(profile, "Notifications.xml", "<NotificationConfig><Notifications><Notification id=\"AccountChanged\">"
                + "<Statusbar titleid=\"title\" textid=\"text\"/></Notification></Notifications></NotificationConfig>");
        write(profile, "NotificationsResources-en-US.xml", "<Resources>"
                + "<Resource ID=\"title\"><Value>Account</Value></Resource>"
                + "<Resource ID=\"text\"><Value>Your account changed</Value></Resource></Resources>");
        NotificationsManager.getInstance().reinit();
        EventActionsManager.getInstance().reinit();
        ActivityVisibility.setActivityVisibilityState(false);

        EventBus2.getInstance().dispatchEvent(new AccountChangedEvent(), 4);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 500 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (shadowOf(manager).getAllNotifications().isEmpty()) {
            fail("no notification posted");
        }
        Notification posted = shadowOf(manager).getNotification("OMNotificationsManager", 1);
        assertEquals("Your account changed", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
