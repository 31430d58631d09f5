package com.fendaTro.OpenMobile;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.AppState;

/**
 * Test helper: starts the app as a new process does. Robolectric keeps the app's singletons from
 * one test to the next, so they are forgotten first; then App.onCreate runs again on the test's
 * application.
 */
public final class FreshStart {
    private FreshStart() {
    }

    private static final String[][] SINGLETONS = {
            { "com.fendaTro.OpenMobile.NotificationHelper", "instance" },
            { "com.fendaTro.OpenMobile.CredentialsValidator", "instance" },
            { "com.fendaTro.OpenMobile.DataMigrationManager", "instance" },
            { "com.sollevel.aca.AcaMigrationManager", "instance" },
            { "core.client.connection.ConnectionStats", "instance" },
            { "app.autoconnect.ConnectionManager", "instance" },
            { "app.autoconnect.SmartConnectController", "instance" },
            { "connection.ConnectionManager", "instance" },
            { "app.network.NetworkCollectionManager", "instance" },
            { "app.wifi.manager.ConnectionManager", "instance" },
            { "app.wifi.core.DeviceStatusManager", "instance" },
            { "app.wifi.core.DeviceCheckFactory", "appContext" },
            { "app.usage.UsageTracker", "instance" },
            { "app.core.db.AppUsageDb", "instance" },
            { "app.core.db.NetworkUsageDb", "instance" },
            { "app.core.db.RecentConnectionDb", "instance" },
            { "app.policy.SdkStore", "instance" },
            { "com.fendaTro.OpenMobile.event.EventActionsManager", "instance" },
            { "com.fendaTro.OpenMobile.Ui.notification.NotificationsManager", "instance" },
            { "com.fendaTro.OpenMobile.gcm.GcmRegistrationManager", "instance" },
            { "com.fendaTro.OpenMobile.analytics.AnalyticsService", "instance" },
            { "com.fendaTro.OpenMobile.support.ProvisionEventHandler", "instance" },
            { "com.fendaTro.OpenMobile.Ui.adapters.AuthFailureNotifier", "instance" },
    };

    public static App start() throws Exception {
        AppState.reset();
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }
}
