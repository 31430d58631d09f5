package app.wifi.core;

import android.content.Context;

import app.autoconnect.ConnectionManager;
import app.callback.ProvisionCallback;
import app.common.callback.CoreCallback;
import app.device.Logger2;
import app.policy.ActivationState;
import app.provision.ProvisionManager;
import app.wifi.core.subscription.SubscriptionItem;

import com.sollevel.entitlements.Entitlement;
import com.sollevel.entitlements.EntitlementEngine;

import core.client.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry point of the Wi-Fi engine: initialize starts it for the application, and the other
 * calls reach its parts. Every call but resume(boolean) and getUsageTracker throws
 * WifiOperationException while the engine has not been initialized.
 */
public class DeviceCheckFactory {
    private static final String TAG = "SMC.DeviceCheckFactory";

    private static Context appContext;
    private static ConnectionManager connectionManager;
    private static PermissionListener permissionListener;
    private static CoreCallback coreCallback;

    private static void checkInitialized() throws WifiOperationException {
        if (appContext == null) {
            throw new WifiOperationException("SDK not initialized");
        }
    }

    public static void initialize(String key, Context context) throws WifiOperationException {
        initialize(key, context, null, false);
    }

    /**
     * Starts the engine: the provisioning manager (told about provisioning through the callback,
     * when one is given), the connection manager and the device status manager. The app's
     * CoreCallback is kept for the engine (getCoreCallback).
     */
    public static synchronized void initialize(String key, Context context, ProvisionCallback callback, boolean b)
            throws WifiOperationException {
        if (context == null || key == null || key.length() == 0) {
            throw new WifiOperationException("initialize: invalid arguments");
        }
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ProvisionManager provisionManager = ProvisionManager.getInstance(application);
        if (callback != null) {
            provisionManager.setProvisionManagerCallback(callback);
        }
        if (callback instanceof CoreCallback) {
            coreCallback = (CoreCallback) callback;
        }
        connectionManager = ConnectionManager.getInstance(application);
        AppContextHolder.initialize(application, connectionManager);
        DeviceStatusManager.getInstance(application);
        appContext = application;
        Logger2.i(TAG, "initialized");
    }

    public static Context getApplicationContext() throws WifiOperationException {
        checkInitialized();
        return appContext;
    }

    /**
     * The app's callback last handed to initialize; null until one is.
     */
    public static CoreCallback getCoreCallback() {
        return coreCallback;
    }

    public static ConnectionManager getConnectionManager() throws WifiOperationException {
        checkInitialized();
        return connectionManager;
    }

    public static DeviceCheckManager getDeviceCheckManager() throws WifiOperationException {
        checkInitialized();
        return DeviceStatusManager.getInstance(appContext);
    }

    /**
     * Null until provisioning has loaded the preference profiles.
     */
    public static PreferenceProfileManager getSMCPreferenceProfileManager() throws WifiOperationException {
        checkInitialized();
        return ProvisionManager.getInstance(appContext).getSMCPreferenceProfileManager();
    }

    public static SmcSubscription getSMCSubscription() throws WifiOperationException {
        checkInitialized();
        return new SmcSubscription(appContext);
    }

    public static UsagePermissions getUsageTracker() {
        return new UsagePermissions();
    }

    /**
     * True while the device is activated, suspended or not (activated states 2 and 3).
     */
    public static boolean isActivated() throws WifiOperationException {
        checkInitialized();
        int state = ActivationState.getInstance(appContext).getAppActivatedState();
        return state == 2 || state == 3;
    }

    public static void deactivate() throws WifiOperationException {
        checkInitialized();
        ProvisionManager.getInstance(appContext).deactivate(false);
    }

    /**
     * Suspends the device: activated state 3, and the engine stops connecting.
     */
    public static void suspend() throws WifiOperationException {
        checkInitialized();
        ActivationState.getInstance(appContext).setActivatedState(3);
        connectionManager.onSuspendState();
    }

    public static void resume() throws WifiOperationException {
        checkInitialized();
        resume(true);
    }

    /**
     * Back to activated state 2; the engine starts again only when resumeHotspot is set (a
     * deactivation resumes without it).
     */
    public static void resume(boolean resumeHotspot) {
        if (appContext == null) {
            Logger2.e(TAG, "resume: SDK not initialized");
            return;
        }
        ActivationState.getInstance(appContext).setActivatedState(2);
        if (resumeHotspot) {
            connectionManager.onResumeState();
        }
    }

    /**
     * The permission results of the app's screens. When one is granted the engine scans again,
     * since a scan is what waits for the location permission.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
            throws WifiOperationException {
        checkInitialized();
        for (int result : grantResults) {
            if (result == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                connectionManager.startScanForNetworks();
                return;
            }
        }
    }

    public static void setPermissionCallback(PermissionListener listener) throws WifiOperationException {
        checkInitialized();
        permissionListener = listener;
    }

    /**
     * The user's subscriptions: one item for each valid entitlement.
     */
    public static class SmcSubscription {
        private final Context context;

        SmcSubscription(Context context) {
            this.context = context;
        }

        public List<SubscriptionItem> getSubscriptionList() {
            List<SubscriptionItem> list = new ArrayList<SubscriptionItem>();
            for (Entitlement entitlement : EntitlementEngine.getInstance(context).getValidEntitlementList()) {
                list.add(new SubscriptionItem(entitlement));
            }
            return list;
        }
    }
}
