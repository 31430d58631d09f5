package app.common.callback;

import android.content.Intent;

import app.callback.ProvisionCallback;
import app.network.alert.AlertDisplay;
import app.sdk.registration.DeviceRegistrationCallback;
import app.wifi.manager.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * What the core asks of the app's user interface: the provisioning reactions (ProvisionCallback),
 * the partner alerts (AlertDisplay), the device registration changes, the pre-connect event
 * actions, the notification files and the ACA migration screens. The app hands one to
 * DeviceCheckFactory.initialize and to the ACA migration.
 */
public interface CoreCallback extends ProvisionCallback, AlertDisplay, DeviceRegistrationCallback {
    List<String> getDependentPartnerFiles(String partnerName, List<String> partnerFileNames);

    String getNotificationsVersion();

    @SuppressWarnings("rawtypes")
    Class getWifiSessionLimitHandler();

    void handleAcaSucceeded();

    void handleNotifications();

    boolean handlePreConnectEvent(WifiNetwork network);

    void handleRoamServerUser();

    Intent handleUserSuspendedInActivated();

    void handleUserSuspendedInDeactivated();

    void launchAcaDeactivatedActivity();

    void launchAcaEmailVerifiedActivity(ArrayList<String> domainName);

    void launchAcaSucceededActivity();

    void launchEmailVerificationStartActivity(ArrayList<String> domainName);

    Intent makeAcaEmaVerifiedScreenIntent(ArrayList<String> domainName);

    Intent makeAcaEmailRequiredIntent(ArrayList<String> domainName);
}
