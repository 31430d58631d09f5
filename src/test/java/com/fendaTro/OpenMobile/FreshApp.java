package com.fendaTro.OpenMobile;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.HandlerThread;

import app.common.lifecycle.ActivityVisibility;

import java.lang.reflect.Field;

import standin.AppState;

/**
 * Test application: App started as a new process starts it. Robolectric keeps the app's
 * singletons from one test to the next, so those an earlier test left are forgotten before
 * App.onCreate runs.
 */
public class FreshApp extends App {

    private static final String[][] SINGLETONS = {
            { "com.fendaTro.OpenMobile.NotificationHelper", "instance" },
            { "com.fendaTro.OpenMobile.CredentialsValidator", "instance" },
            { "com.fendaTro.OpenMobile.DataMigrationManager", "instance" },
            { "com.sollevel.aca.AcaMigrationManager", "instance" },
            { "com.sollevel.cnc.device.CncDeviceStatusManager", "instance" },
            { "core.client.connection.ConnectionStats", "instance" },
            { "app.autoconnect.ConnectionManager", "instance" },
            { "app.autoconnect.SmartConnectController", "instance" },
            { "connection.ConnectionManager", "instance" },
            { "oaa.auth.OpenAccessAuthenticator", "instance" },
            { "oaa.auth.SessionStopRequestHandler", "instance" },
            { "app.network.NetworkCollectionManager", "instance" },
            { "app.network.policy.SessionLimitController", "instance" },
            { "app.wifi.manager.ConnectionManager", "instance" },
            { "app.wifi.core.DeviceStatusManager", "instance" },
            { "app.usage.UsageTracker", "instance" },
            { "app.core.db.AppUsageDb", "instance" },
            { "app.core.db.NetworkUsageDb", "instance" },
            { "app.core.db.RecentConnectionDb", "instance" },
            { "app.core.util.BatteryMonitor", "instance" },
            { "app.policy.SdkStore", "instance" },
            { "com.sollevel.aid.AidRecordManager", "instance" },
            { "com.fendaTro.OpenMobile.event.EventActionsManager", "instance" },
            { "com.fendaTro.OpenMobile.Ui.notification.NotificationsManager", "instance" },
            { "com.fendaTro.OpenMobile.gcm.GcmRegistrationManager", "instance" },
            { "com.fendaTro.OpenMobile.analytics.AnalyticsService", "instance" },
            { "com.fendaTro.OpenMobile.clienttracker.ClientTrackerService", "instance" },
            { "com.fendaTro.OpenMobile.analytics.AccountAnalyticsHelper", "instance" },
            { "com.fendaTro.OpenMobile.analytics.AppLaunchAnalyticsHelper", "instance" },
            { "com.fendaTro.OpenMobile.analytics.FalsePositiveAnalyticsHelper", "instance" },
            { "com.fendaTro.OpenMobile.analytics.TravelPreferenceAnalyticsHelper", "instance" },
            { "com.fendaTro.OpenMobile.analytics.UiAnalyticsHelper", "instance" },
            { "com.fendaTro.OpenMobile.analytics.UsageAnalyticsHelper", "instance" },
            { "com.fendaTro.OpenMobile.analytics.WearableAnalyticsHelper", "instance" },
            { "analytics.ThemisAnalyticsHelper", "instance" },
            { "app.themis.ThemisEcdhKeyExchanger", "instance" },
            { "analytics.ProfileChangeAnalyticHelper", "instance" },
            { "com.fendaTro.OpenMobile.support.ProvisionEventHandler", "instance" },
            { "com.fendaTro.OpenMobile.Ui.adapters.AuthFailureNotifier", "instance" },
            { "android.support.v4.content.LocalBroadcastManager", "mInstance" },
            { "connection.SessionIdManager", "registered" },
    };

    @Override
    public void onCreate() {
        forget();
        batteryState(this);
        super.onCreate();
    }

    /**
     * A device always has its battery state broadcast (sticky); Robolectric's has none until one
     * is sent: 80 %, not charging.
     */
    static void batteryState(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /**
     * Forgets the app's singletons.
     */
    protected static void forget() {
        try {
            // a device has one app context: an earlier test's key exchange, which reads the
            // singletons with its own, ends before they are forgotten; a wait of it on that test's
            // torn-down environment (a preference write) ends only when it is interrupted
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                while (thread.getName().equals("OM.ThemisKeyExchange") && thread.isAlive()) {
                    thread.interrupt();
                    thread.join(1000);
                }
            }
            AppState.reset();
            // a new process shows no screen yet
            ActivityVisibility.setActivityVisibilityState(false);
            App.setWhatsNewDisplayed(false);
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                Object old = field.get(null);
                if (old instanceof HandlerThread) {
                    // nor runs the old one's threads: a state machine may still wait there, holding a lock
                    ((HandlerThread) old).quit();
                    ((HandlerThread) old).interrupt();
                }
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
