/*
 * Runs the main networks screen: the list of nearby WiFi networks, a status pane for the active
 * connection, an action fragment with Disconnect, Login and Browser buttons, a status banner, and
 * permission and location snackbars. Connection, signal, radio and network-list callbacks are
 * registered on ConnectionUtil in onPostResume and removed in onPause, and EventBus subscribers
 * follow the same pairing. Each callback ends in onConnectionStatusUpdate or updateStatusPane,
 * which turn numeric status and error codes into pane text, action buttons, dialogs and toasts.
 * Connection requests from the list, the status pane and external intents share currentNetwork
 * with the credential check and with onActivityResult. onResume handles rooted devices, startup
 * redirects, banners and VPN visibility before the screen is used.
 */
package com.fendaTro.OpenMobile.Ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.ViewUtils;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.fendaTro.OpenMobile.net.vpn.OMVpnStatusEvent;
import com.fendaTro.OpenMobile.net.vpn.VpnController;
import com.fendaTro.OpenMobile.support.BatteryOptimizationUtil;
import com.fendaTro.OpenMobile.support.RootDetector;
import com.fendaTro.OpenMobile.support.UiPreferences;
import com.fendaTro.OpenMobile.Ui.adapters.AuthFailureNotifier;
import com.fendaTro.OpenMobile.Ui.dialog.ActivationDialogHelper;
import com.fendaTro.OpenMobile.Ui.dialog.DialogHelper;
import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;
import com.fendaTro.OpenMobile.Ui.dialog.WiFiKeyDialogFragment;
import com.fendaTro.OpenMobile.Ui.fragments.ActionFragment;
import com.fendaTro.OpenMobile.Ui.fragments.NavigationDrawerFragment;
import com.fendaTro.OpenMobile.Ui.fragments.NetworksFragment;
import com.fendaTro.OpenMobile.Ui.fragments.StatusPaneFragment;
import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationIdScope;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notification.TextItem;
import com.fendaTro.OpenMobile.Ui.roboto.FontCache;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.fendaTro.OpenMobile.Ui.view.NetworkFrameLayout;
import com.bramevel.LSCore;
import com.sollevel.conn.util.CookieSync;
import com.sollevel.events.OMAuthCheckedEvent;
import com.sollevel.events.OMGearNetworkConnectEvent;
import com.sollevel.events.OMLocationProviderChangedEvent;
import com.sollevel.events.OMNetworkIconClickEvent;
import com.sollevel.events.OMPreferenceCheckedEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMUserNotifiedEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanEndRequestEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.osplugin.location.ProviderUtils;

import app.core.policy.AccountsConfig;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.policy.SignalLevelParser;
import app.policy.VpnConfig;
import core.client.connection.ConnectionStats;
import core.app.connection.info.ConnectionInfo;
import app.core.connection.prompt.CredentialPromptInfo;
import app.wifi.mds.MdsConnectionHelper;
import app.wifi.manager.ConnectionManager;
import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.event.AppStartupEvent;
import app.core.model.NetworkType;
import core.client.permission.PermissionListener;
import core.client.permission.PermissionRequest;
import core.client.permission.PermissionResult;
import app.policy.SdkStore;
import app.provision.ProvisionManager;
import app.core.events.EventRegistrar;
import app.core.subscriber.EventSubscriber;
import app.device.CredentialUtils;
import app.device.DeviceUtils;
import app.device.Logger2;
import app.device.NamedThread;
import core.client.util.SignalThresholds;
import core.client.util.SignalUtils;
import app.device.StringUtils;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.DeviceCheckManager;
import app.wifi.core.DeviceStatusManager;
import app.wifi.core.WifiOperationException;
import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionStatusEvent;
import app.autoconnect.ErrorCodeMapper;
import core.wifi.sdk.model.MdsNetwork;
import app.autoconnect.NetworkList;
import app.autoconnect.WifiNetwork;

import de.telekom.gca.R;

import java.util.Iterator;
import java.util.List;

/**
 * Serves as the listener for its own fragments and dialogs (list selection, WiFi key dialog,
 * action buttons, VPN icon, permission callback, location settings result), so those components
 * call back into this activity rather than into separate handlers.
 */
public class NetworksActivity extends BaseActivity
        implements
        WiFiKeyDialogFragment.WiFiKeyListener, NetworksFragment.ConnectListener, NetworksFragment.NetworkKeyListener,
        ActionFragment.ActionClickListener, StatusPaneFragment.VpnImageClickListener, NetworkFrameLayout.NetworkConnectListener,
        PermissionListener, ResultCallback<LocationSettingsResult>, MessageDialogFragment.OkListener
{
    /**
     * Log tag passed to every Logger2 call; the WiFi key dialog is also shown under this tag.
     */
    static String TAG = "OM.NetworksActivity";
    /**
     * Listener instances are created once, so the same objects that onPostResume registers can be
     * unregistered in onPause.
     */
    private NetworksAvailableListener networksListener = new NetworksAvailableListener();
    private ConnectionStatusListener connectionProgressListener = new ConnectionStatusListener();
    private VpnStatusListener vpnStatusListener = new VpnStatusListener();
    private NetworkIconClickListener iconClickListener = new NetworkIconClickListener();
    private LocationProviderListener locationListener = new LocationProviderListener();
    /**
     * Created and subscribed in onResume only when the credential check is enabled; onPause
     * unsubscribes whatever instance is held.
     */
    private AuthCheckedListener authCheckedListener;
    private NetworksFragment networksFragment;
    private ActionFragment actionFragment;
    /**
     * Set by loadSignalThresholds from the signal percentage of the network picked in the list;
     * processPostConnect reads it after a failed connection.
     */
    private app.policy.NotificationMessage postConnectMessage = null;
    /**
     * Also set by loadSignalThresholds; processPreConnect shows a dialog before connecting only
     * when this message carries the low-signal id.
     */
    private app.policy.NotificationMessage preConnectMessage = null;
    /**
     * Set to true on status 122 and back to false on status 112; when the status is 111,
     * updateStatusPane reads it to decide whether to hide or replace the credentials banner.
     */
    boolean awaitingCredentials;
    /**
     * Read from the activation state in onResume; while true, getActiveNetworkIcon returns the
     * debug icon for every network.
     */
    private boolean fhisDebugMode;
    /**
     * Reset to false before each connection attempt from the list; processPostConnect shows
     * nothing while it is true.
     */
    private boolean postConnectHandled = false;
    private SignalLevelListener signalLevelListener = new SignalLevelListener();
    private WiFiRadioListener wifiRadioListener = new WiFiRadioListener();
    /**
     * Target of the latest connection request. The list, intents, dialogs and status updates all
     * overwrite it, and showAccountSettingsIfNeeded and onActivityResult (request 3) read it to
     * resume the connection after the account screen.
     */
    private WifiNetwork currentNetwork;
    private StatusPaneFragment statusPane;
    /**
     * Reused by onEditNetworkKey but replaced by promptWifiKey; onPause dismisses it and sets it
     * to null, so a dialog never survives a pause.
     */
    private WiFiKeyDialogFragment wifiKeyDialog;
    private App app;
    /**
     * Kept so that a second request while the dialog is showing only changes its title instead of
     * stacking a new dialog; dismissConnectingDialog closes it and clears the reference.
     */
    private AlertDialog browserLoginDialog;
    private DeviceCheckManager deviceState;
    /**
     * Feature flag for the VPN control in the status pane, refreshed in onResume and after a
     * successful provisioning.
     */
    private boolean vpnEnabled = false;
    /**
     * Read in onResume; when false, connection paths skip the account settings check entirely.
     */
    private boolean accountSettingsEnabled;
    /**
     * Registered with this activity in onResume and unregistered in onPause.
     */
    EventRegistrar eventReceiver = new EventRegistrar();
    RelativeLayout statusLayout;
    private RobotoTextView statusText;
    private ImageView removeIcon;
    /**
     * One slot for whichever snackbar was created last (permission, rationale, settings or
     * location). A later snackbar replaces the reference, and the location listener and
     * checkLocationPermission dismiss only the one held here.
     */
    Snackbar snackbar;
    AlertDialog permissionDialog;
    /**
     * Set once a location snackbar or permission request has been shown; the location provider
     * listener dismisses the snackbar only when this is true.
     */
    private boolean locationRequestShown = false;
    /**
     * While this dialog is showing, the permission snackbars are still created and stored but not
     * shown, so the two prompts do not overlap.
     */
    private AlertDialog settingsDialog;
    /**
     * Posted only while null and never cleared in this class, so the terms dialog is posted at
     * most once per activity instance even when status 126 arrives again.
     */
    NotificationBuilder agreementDialog;
    DrawerLayout drawerLayout;
    private NavigationDrawerFragment navigationDrawer;
    private CharSequence title;
    /**
     * Built at field initialisation from the support fragment manager; used for the rooted-device
     * alert.
     */
    private final DialogHelper messageDialog = new DialogHelper(getSupportFragmentManager());

    /**
     * Looks the drawer fragment up by its layout id, so the layout must already be inflated;
     * onCreate calls this after setContentView.
     */
    private NavigationDrawerFragment getNavigationDrawerFragment()
    {
        return (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.frag_left_drawer);
    }

    /**
     * Builds a snackbar that stays up until dismissed or replaced (LENGTH_INDEFINITE). It
     * recolours the message and action texts, sets the background colour and wires the same
     * listener to both the action and the whole bar. The view lookups are type-checked, so a
     * layout without those children just keeps the default styling.
     */
    private Snackbar createSnackbar(ViewGroup parentView, String message, String action, View.OnClickListener clickListener)
    {

        Snackbar snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_INDEFINITE);
        final View snackbarView = snackbar.getView().findViewById(R.id.snackbar_text);
        if (snackbarView != null && snackbarView instanceof TextView)
        {
            TextView snackbarTextView = (TextView) snackbarView;
            snackbarTextView.setTypeface(FontCache.obtaintTypeface(this, 4));
            snackbarTextView.setTextColor(ContextCompat.getColor(this, R.color.snack_bar_text));
            // let the message wrap onto several lines
            snackbarTextView.setSingleLine(false);
        }
        // the background color is set explicitly
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snack_bar_color));
        final View action_view = snackbar.getView().findViewById(R.id.snackbar_action);
        if (action_view != null && action_view instanceof TextView)
        {
            TextView actionTextView = (TextView) action_view;
            actionTextView.setTypeface(FontCache.obtaintTypeface(this, 8));
            actionTextView.setTextColor(ContextCompat.getColor(this, R.color.snack_bar_text));
        }
        snackbar.setAction(action, clickListener);
        // the whole snackbar reacts to taps, not only the action
        snackbar.getView().setOnClickListener(clickListener);

        return snackbar;

    }

    /**
     * network connect/disconnect operations
     */
    public class ConnectDisconnectTask extends NamedThread
    {
        int connectionCode;

        /**
         * Carries the list position picked by the user. The object is only handed to a handler's
         * post as a Runnable, never started, so run executes on that handler's thread.
         */
        ConnectDisconnectTask(int code)
        {
            super("OM.ConfirmConnectDisconnect");
            connectionCode = code;
        }

        @Override
        public void run()
        {
            connectToPosition(connectionCode);
        }
    }

    /**
     * List selection from NetworksFragment. The work is posted rather than run inline, so
     * connectToPosition runs after the current click handling returns.
     */
    @Override
    public void onConnect(int selection)
    {
        getHandler().post(new ConnectDisconnectTask(selection));
    }

    /**
     * Direct connect request. A null network is ignored. When account settings are enabled and the
     * account screen had to be opened, the connection waits for that screen's result (request 3 in
     * onActivityResult), which reuses currentNetwork.
     */
    public void onConnect(WifiNetwork network)
    {
        if (network != null)
        {
            Logger2.i(TAG, "onConnect:", network.getSsid());
            currentNetwork = network;
            if (accountSettingsEnabled && showAccountSettingsIfNeeded())
            {
                Logger2.i(TAG, "User prompted for user credentials");
            }
            else
            {
                ConnectionUtil.connect(currentNetwork);
            }
        }
    }

    /**
     * Request from the status pane's NetworkFrameLayout; takes the same path as a direct
     * onConnect.
     */
    @Override
    public void onNetworkConnect(WifiNetwork network)
    {
        onConnect(network);
    }

    // connects to the network at the given position of the displayed list
    private void connectToPosition(int connectPosition)
    {
        // Steps for a list pick: look up the network, convert its signal level to a percentage,
        // load the pre and post messages for that percentage, then show the low-signal dialog if
        // configured. Only when no dialog was shown does it either confirm (the active WiFi needs
        // authentication) or connect. A position outside the displayed list returns here.
        WifiNetwork network = getNetworkAt(connectPosition);
        if (network == null)
        {
            Logger2.e(TAG, "return, null network");
            return;
        }
        currentNetwork = network;
        int signalPercentage = getSignalPercentage(currentNetwork.getSignalLevel());
        loadSignalThresholds(signalPercentage);
        // When the pre-connect dialog is shown, its listener receives the network and the
        // connection continues from there, so this method stops after resetting the post-connect
        // flag.
        boolean preConnectionDialogShown = processPreConnect(currentNetwork);
        postConnectHandled = false;
        if (!preConnectionDialogShown)
        {
            // Switching away from an active WiFi that needs authentication asks the user first,
            // because connecting elsewhere ends that session.
            BaseNetwork activeNetwork = ConnectionUtil.getActiveNetwork();
            if (activeNetwork != null && activeNetwork instanceof WifiNetwork)
            {
                WifiNetwork activeWifi = (WifiNetwork) activeNetwork;
                if (ConnectionUtil.isWiFiConnected() && activeWifi.requiresAuthentication())
                {
                    confirmConnect(currentNetwork);
                    return;
                }

            }
            connectToNetwork(currentNetwork);
        }

    }

    // entry points used by the dialog listeners of this screen
    static void connectToNetwork(NetworksActivity activity, WifiNetwork network)
    {
        // Package-level entry points let the dialog listener classes reach the private connect and
        // key-prompt methods with the activity they hold.
        activity.connectToNetwork(network);
    }

    static void promptWifiKey(NetworksActivity activity, String ssid)
    {
        activity.promptWifiKey(ssid);
    }

    /**
     * Dims the whole drawer layout to 0.3 alpha while the network icon is in the clicked state and
     * restores full opacity otherwise; a null event changes nothing.
     */
    private class NetworkIconClickListener extends EventSubscriber<OMNetworkIconClickEvent>
    {
        @Override
        @SuppressLint("NewApi")
        public void onEvent(OMNetworkIconClickEvent event)
        {
            float alpha = 1;
            if (event != null)
            {
                boolean iconClicked = event.isClicked();
                if (iconClicked)
                {
                    alpha = 0.3f;
                }
                else
                {
                    alpha = 1;
                }
                drawerLayout.setAlpha(alpha);
            }

        }

    }

    private class LocationProviderListener extends EventSubscriber<OMLocationProviderChangedEvent>
    {
        @Override
        public void onEvent(OMLocationProviderChangedEvent locationEvent)
        {
            // Location provider checks apply only from SDK 23. On older versions the event is
            // ignored.
            if (DeviceUtils.getAndroidSdkVersion() >= 23)
            {
                if (ProviderUtils.isAnyProviderEnabled(getApplicationContext()))
                {
                    // Clears the location snackbar only when this screen asked for location, so a
                    // snackbar shown for another reason is not removed by a provider change.
                    if (locationRequestShown)
                    {
                        if (snackbar != null && snackbar.isShown())
                        {
                            snackbar.dismiss();
                            updateStatusFromState();
                        }
                    }
                }
                else
                {
                    // With every provider off, the location snackbar is created and shown again
                    // even if one is already up.
                    showLocationSettingsSnackbar();
                }
            }
        }
    }

    private class VpnStatusListener extends EventSubscriber<OMVpnStatusEvent>
    {

        @Override
        public void onEvent(OMVpnStatusEvent vpnEvent)
        {
            // Events without a detail status are dropped, so the pane keeps its last VPN text.
            if (vpnEvent != null)
            {
                String status = vpnEvent.getDetailStatus();
                if (status != null)
                {
                    updateVpnStatus(status);
                }
            }
        }

    }

    private class ConnectionStatusListener implements app.autoconnect.ConnectionManager.ConnectionStatusListener
    {
        @Override
        public void onConnectionStatusChanged(int status, int errorCode, BaseNetwork network, int connectionMode, int reason, Object extra)
        {
            // The reason argument is dropped; the screen reacts only to status, error code,
            // network, mode and extra.
            onConnectionStatusUpdate(status, errorCode, network, connectionMode, extra);
        }
    }

    private class NetworksAvailableListener implements app.autoconnect.ConnectionManager.NetworksListener
    {
        @Override
        public void onNetworksAvailable(NetworkList networkList, int reason)
        {
            // Only reason 2 refreshes the status pane; every other list update is left to
            // NetworksFragment.
            if (reason == 2)
            {
                updateStatusFromConnectionState();
            }
        }
    }

    private class SignalLevelListener implements app.autoconnect.ConnectionManager.SignalLevelListener
    {
        @Override
        public void onSignalLevelChanged(int level)
        {
            Logger2.d(TAG, "signal Level:", level);
            // The signal level goes straight to the pane's bar without changing the status text.
            if (statusPane != null)
            {
                statusPane.setConnectedWifiSignalLevel(level);
            }
        }
    }

    private class WiFiRadioListener implements app.autoconnect.ConnectionManager.WifiStateListener
    {
        @Override
        public void onWiFiRadioStateChanged(int radioState)
        {
            if (networksFragment != null)
            {
                // The fragment hears every radio state. State 1 also closes the browser login
                // dialog, and the status is refreshed whether or not the fragment exists.
                networksFragment.onWiFiRadioStateChange(radioState);
                if (radioState == 1)
                {
                    dismissConnectingDialog();
                }
            }
            updateStatusFromState();
        }
    }

    /**
     * show changes in UI based on change in network connection state
     */
    private void updateStatusFromState()
    {
        // Checks in priority order: a WiFi connection or attempt, then mobile data, then offline.
        // Mobile data reuses updateStatusPane with status 111, which for an MdsNetwork shows the
        // cellular text and clears the actions.
        if (ConnectionUtil.isWiFiConnecting() || ConnectionUtil.isWiFiConnected())
        {
            Logger2.i(TAG, "updating status view for Wifi");
            updateStatusFromConnectionState();
        }
        else if (ConnectionUtil.isMobileConnected())
        {
            Logger2.i(TAG, "updating status view for MDS");
            updateStatusPane(ConnectionUtil.getActiveNetwork(), 111, 0, null);
        }
        else
        {
            showOfflineStatus();
        }
    }

    private void updateStatusFromConnectionState()
    {
        // A null connection state leaves the pane as it is, unlike a state without a WiFi network,
        // which shows offline.
        ConnectionStatusEvent connectionState = ConnectionUtil.getConnectionState();
        if (connectionState != null)
        {
            BaseNetwork activeNetwork = connectionState.getActiveNetwork();
            if (activeNetwork != null && activeNetwork instanceof WifiNetwork)
            {
                WifiNetwork network = (WifiNetwork) activeNetwork;
                // Keeps currentNetwork in step with the network the stack reports, so later
                // actions and the account result apply to it.
                currentNetwork = network;
                int state = connectionState.getConnectionStatusCode();
                int errorCode = connectionState.getConnectionErrorCode();
                int connectionMode = connectionState.getConnectionMode();
                Object extra = connectionState.getExtras();
                // In the waiting-after-login-failure state the pane is drawn directly, which skips
                // the switch in onConnectionStatusUpdate and so does not repeat its dialogs,
                // toasts, banners or retries.
                if (ConnectionUtil.isWaitingInLoginFailedState())
                {
                    updateStatusPane(network, state, errorCode, extra);
                }
                else
                {
                    onConnectionStatusUpdate(state, errorCode, network, connectionMode, extra);
                }
            }
            else
            {
                Logger2.ui(TAG, "activeNetwork info is null, nothing to update");
                showOfflineStatus();
            }
        }
    }

    private void onConnectionStatusUpdate(int status, int errorCode, BaseNetwork network, int connectionMode, Object extra)
    {
        // A null network and network types other than WifiNetwork and MdsNetwork are ignored.
        if (network != null)
        {
            if (network instanceof WifiNetwork)
            {
                WifiNetwork wifiNetwork = (WifiNetwork) network;
                Logger2.i(TAG,
                        String.format("Conn View Update: Network=%s Status=%d, ConnectionMode=%s", wifiNetwork.getSsid(), status,
                                connectionMode));
                switch (status)
                {
                    // Status 126 posts the terms dialog and then deliberately falls through, so
                    // the pane also shows the connecting state.
                    case 126:
                        showNetworkAgreementDialog(wifiNetwork.getSsid(), wifiNetwork.getTncMessage());
                        // continues with the connecting state
                    case 101:
                    case 103:
                    case 104:
                    case 105:
                    case 108:
                    case 109:
                    case 124:
                    case 131:
                        String msg;
                        // Status 108 shows the logging-in text; every other code in this group
                        // shows connecting. Status 131 first asks the connection manager to retry
                        // with argument 2, and a failure there is only logged.
                        if (status == 108)
                        {
                            msg = getString(R.string.nl_loggingin);
                        }
                        else
                        {
                            if (status == 131)
                            {
                                try
                                {
                                    DeviceCheckFactory.getConnectionManager().retryConnection(2);
                                }
                                catch (WifiOperationException e)
                                {
                                    Logger2.e(TAG, e.getMessage());
                                }
                            }
                            msg = getString(R.string.connecting);
                        }
                        if (networksFragment != null)
                        {
                            networksFragment.onConnecting();
                        }
                        if (statusPane != null)
                        {
                            statusPane.setNetwork(wifiNetwork.getSsid(), msg,
                                    getActiveNetworkIcon(wifiNetwork), wifiNetwork.getSignalLevel(), NetworkType.WIFI);
                        }
                        // The Disconnect action is set only when the network may be removed;
                        // otherwise the action fragment keeps whatever it showed before.
                        if (actionFragment != null && wifiNetwork.isRemoveNetworkAllowed())
                        {
                            actionFragment.setAction(getResources(), ActionFragment.ActionType.DISCONNECT);
                        }
                        // Any still-visible browser login prompt belongs to an earlier state, so
                        // it is closed once a connection attempt is under way.
                        dismissConnectingDialog();
                        break;
                    case 106:
                    case 107:
                    case 125:
                        // Codes 106, 107 and 125 show no dialog here; updateStatusPane picks the
                        // no-internet or in-flight texts and buttons for them.
                        updateStatusPane(wifiNetwork, status, errorCode, extra);
                        break;
                    case 111:
                        updateStatusPane(wifiNetwork, status, errorCode, extra);
                        dismissConnectingDialog();
                        break;
                    case 129:
                        // Status 129 is handled only when the extra is a CredentialPromptInfo; any
                        // other extra is ignored. Error 17100 in the failover list forces the
                        // authentication error dialog in place of the access-type handling.
                        if (extra != null && extra instanceof CredentialPromptInfo)
                        {
                            CredentialPromptInfo info = (CredentialPromptInfo) extra;

                            boolean showAuthError = false;
                            List<Integer> errorList = info.getFailoverErrorList();
                            if (errorList != null && errorList.contains(17100))
                            {
                                showAuthError = true;
                            }
                            boolean isAutoAssignedCredentials = info.isAutoAssignedCredentials();
                            handleConnectionState(status, errorCode, wifiNetwork, connectionMode, info, showAuthError);

                            // Only the final prompt state shows the credentials banner and
                            // broadcasts OMUserNotifiedEvent. Example: manual credentials, error
                            // 111, access type "GI" gives banner 2; the same on "FLT1" gives no
                            // banner, because "FLT" appears in the access type.
                            if (info.isFinalState())
                            {

                                if (!isAutoAssignedCredentials
                                        && (errorCode == 111 || showAuthError)
                                        && !wifiNetwork.getAccessType().contains("FLT"))
                                {
                                    showStatusBanner(2);
                                }
                                EventBus.getInstance().broadcast(new OMUserNotifiedEvent());
                            }

                        }
                        break;
                    case 113:
                        // Status 113 asks for the WiFi key, but only when the SSID is known, since
                        // the dialog is keyed by SSID.
                        if (!StringUtils.isNullOrEmpty(wifiNetwork.getSsid()))
                        {
                            promptWifiKey(wifiNetwork.getSsid());
                        }
                        break;
                    case 114:
                        if (!StringUtils.isNullOrEmpty(wifiNetwork.getSsid()))
                        {
                            // A wrong key shows a toast for Ipass networks and the re-entry dialog
                            // for others; the pane goes offline in both cases, and also when the
                            // SSID is empty.
                            if (wifiNetwork.isIpassNetwork())
                            {
                                showToast(R.string.nl_error_during_auth, Toast.LENGTH_LONG);
                            }
                            else
                            {
                                showInvalidKeyDialog(wifiNetwork);
                            }
                        }
                        showOfflineStatus();
                        break;
                    case 115:
                        // Status 115 opens the captcha screen with the network's captcha URL; its
                        // result returns as request 8.
                        showCaptchaActivity(wifiNetwork.getCaptchaUrl(), wifiNetwork.getSsid());
                        break;
                    case 121:
                        // Error 106 passes "106" to processPostConnect, so a configured message
                        // shows only if its error list includes that code; otherwise a generic
                        // failure toast is shown.
                        if (errorCode == 106)
                        {
                            if (!processPostConnect(String.valueOf(106), connectionMode, null, false))
                            {
                                showToast(R.string.nl_failed_to_connect_to, Toast.LENGTH_LONG);
                            }
                            showOfflineStatus();
                        }
                        else if (errorCode == 107)
                        {
                            // Error 107 passes no error filter. Without a post-connect message,
                            // the toast depends on signal: with a level above the configured
                            // minimum the IP failure toast is shown, at or below it the low-signal
                            // variant.
                            int signalLevel = wifiNetwork.getSignalLevel();

                            if (!processPostConnect(null, connectionMode, null, false))
                            {
                                if (signalLevel > SignalThresholds.getMinSignalLevel())
                                {

                                    showToast(R.string.nl_failed_to_obtain_ip_from, Toast.LENGTH_LONG);
                                }
                                else
                                {
                                    showToast(R.string.nl_low_signal_failed_to_obtain_ip, Toast.LENGTH_LONG);
                                }
                            }
                            showOfflineStatus();
                        }
                        break;
                    case 122:
                        // Marks that the stack asked for credentials; status 112 clears it.
                        awaitingCredentials = true;
                        break;
                    case 110:
                    case 123:
                        // Disconnect statuses show the disconnecting text with the UI signal level
                        // and remove all action buttons, since none apply while the link goes
                        // down.
                        String message = getString(R.string.nl_disconnecting_from);
                        if (statusPane != null)
                        {
                            statusPane.setNetwork(wifiNetwork.getSsid(), message, getActiveNetworkIcon(wifiNetwork),
                                    wifiNetwork.getUiSignalLevel(), NetworkType.WIFI);
                        }
                        if (actionFragment != null)
                        {
                            actionFragment.clear();
                        }
                        dismissConnectingDialog();
                        break;
                    case 112:
                        awaitingCredentials = false;
                        showOfflineStatus();
                        break;
                    default:
                        break;
                }
            }
            else if (network instanceof MdsNetwork)
            {
                // For a mobile data network only status 111, online, and status 112, offline,
                // change the screen.
                MdsNetwork mdsNetwork = (MdsNetwork) network;
                Logger2.i(TAG, String.format("Conn View Update: Network=%s Status=%d, ConnectionMode=%s",
                        mdsNetwork.getMdsNetworkType(), status, connectionMode));
                switch (status)
                {
                    case 111:
                        updateStatusPane(mdsNetwork, status, errorCode, extra);
                        break;
                    case 112:
                        showOfflineStatus();
                        break;
                }
            }
        }

    }

    /**
     * update the status pane and the actions for a connected or failed network
     */
    private void updateStatusPane(BaseNetwork network, int status, int errorCode, Object extra)
    {
        // Builds the pane for online (111), no internet (106, 107, or 129 while waiting after a
        // login failure) and in-flight (125) states. Each branch fills statusMessage, and any
        // other status leaves it null, so the pane text is not touched. An MdsNetwork runs with
        // wifiNetwork null, which drops out every WiFi-only step.
        if (network == null)
        {
            Logger2.e(TAG, "no active network");
            return;
        }
        WifiNetwork wifiNetwork;
        if (network instanceof WifiNetwork)
        {
            wifiNetwork = (WifiNetwork) network;
        }
        else if (network instanceof MdsNetwork)
        {
            wifiNetwork = null;
        }
        else
        {
            Logger2.e(TAG, "unknown instance type");
            return;
        }
        // Starts with the connected icon; the in-flight and no-internet branches below swap in the
        // warning icon.
        NetworkIcon statusDetails = new NetworkIcon();
        statusDetails.setIcon(getResources().getDrawable(R.drawable.icon_connected));
        Context applicationContext = getApplicationContext();
        ActivationState activationState = ActivationState.getInstance(applicationContext);
        String statusMessage = null;
        boolean showNoInternet = false;
        boolean connectedWithoutInternet = false;
        // 106 means connected without internet and turns on both flags; 107 turns on only
        // showNoInternet, which later allows browser login buttons and the login dialog.
        if (status == 106)
        {
            showNoInternet = true;
            connectedWithoutInternet = true;
        }
        else if (status == 107)
        {
            showNoInternet = true;
        }
        else if (status == 111)
        {
            statusMessage = getString(R.string.online_since);
            statusDetails.setIconContentDescription(getResources().getString(R.string.status_connected_to_network));
            // Activated state 1 shows the activation banner while online.
            if (activationState.getAppActivatedState() == 1)
            {
                showStatusBanner(1);
            }
            // With the credential check on, a network that needs credentials and has a pending
            // request shows the wrong-credentials banner only if the stored result says they are
            // incorrect, and hides the banner otherwise. Without the check the banner is simply
            // hidden.
            if (DirectoryManager.getInstance(getApplicationContext()).isCheckCredEnabled())
            {
                if (wifiNetwork != null && wifiNetwork.requiresCredentials() && awaitingCredentials)
                {
                    if (ActiveProfileManager.getInstance(getApplicationContext()).areCredentialsIncorrect())
                    {
                        showStatusBanner(2);
                    }
                    else
                    {
                        ViewUtils.setVisibility(statusLayout, View.GONE);
                    }
                }
            }
            else if (wifiNetwork != null && wifiNetwork.requiresCredentials() && awaitingCredentials)
            {
                ViewUtils.setVisibility(statusLayout, View.GONE);
            }
            if (actionFragment != null)
            {
                if (wifiNetwork != null && wifiNetwork.isRemoveNetworkAllowed())
                {
                    actionFragment.setAction(getResources(), ActionFragment.ActionType.DISCONNECT);
                }
                else
                {
                    actionFragment.clear();
                }
            }
            // isAdded guards against calling into the fragment before it is attached.
            if (networksFragment != null && networksFragment.isAdded())
            {
                networksFragment.onConnected();
            }
            // Refreshes the VPN line from the controller's current state, since no VPN event may
            // arrive after reconnecting.
            VpnController vpnManager = VpnController.getInstance();
            if (vpnManager != null)
            {
                String detailStatus = vpnManager.getDetailStatus();
                if (detailStatus != null)
                {
                    updateVpnStatus(detailStatus);
                }
            }
        }
        else if (status == 125)
        {
            // For 125 the pane shows the in-flight text with Disconnect and Browser buttons.
            statusMessage = getString(R.string.ifs_not_available);
            statusDetails.setIcon(getResources().getDrawable(R.drawable.icon_warning));
            statusDetails.setIconContentDescription(getResources().getString(R.string.status_inflight_iInternet_service_not_available));
            if (actionFragment != null)
            {
                actionFragment.setActions(getResources(), ActionFragment.ActionType.DISCONNECT,
                        ActionFragment.ActionType.LAUNCH_BROWSER);
            }
        }
        else if (status == 129 && ConnectionUtil.isWaitingInLoginFailedState())
        {
            showNoInternet = true;
        }

        if (showNoInternet)
        {
            // In this state the activation banner is hidden while the no-internet text is shown.
            if (activationState.getAppActivatedState() == 1)
            {
                ViewUtils.setVisibility(statusLayout, View.GONE);
            }
            statusMessage = getString(R.string.no_internet_login);
            statusDetails.setIconContentDescription(getResources().getString(R.string.status_tap_login_to_get_online));
            statusDetails.setIcon(getResources().getDrawable(R.drawable.icon_warning));
            if (networksFragment != null)
            {
                networksFragment.onDisconnected();
            }
            // Usage type 2 or 0 counts as browser usage, but only for a WiFi network; for mobile
            // data it stays false even though usageType defaults to 0.
            int usageType = wifiNetwork != null ? wifiNetwork.getUsageType() : 0;
            boolean browserUsage = wifiNetwork != null && (usageType == 2 || usageType == 0);
            boolean debugMode = ActivationState.getInstance(applicationContext).isFhisDebugModeON();
            if (actionFragment != null)
            {
                // Either Disconnect plus Login, or one of the browser or no-internet variants
                // below.
                if (shouldShowLoginAction(wifiNetwork, browserUsage, debugMode, status, errorCode))
                {
                    actionFragment.setActions(getResources(), ActionFragment.ActionType.DISCONNECT,
                            ActionFragment.ActionType.LOGIN);
                }
                else
                {
                    statusMessage = getString(connectedWithoutInternet ? R.string.wifi_connected_no_internet
                            : R.string.browser_login_message);
                    Resources resources = getResources();
                    if (connectedWithoutInternet)
                    {
                        statusDetails.setIconContentDescription(resources.getString(R.string.status_connected_to_wifi_internet_not_available));
                    }
                    else
                    {
                        statusDetails.setIconContentDescription(resources.getString(R.string.status_launch_browser));
                    }
                    boolean hasCaptivePortalCapability = false;
                    if (extra != null && extra instanceof ConnectionInfo)
                    {
                        hasCaptivePortalCapability = ((ConnectionInfo) extra).hasCaptivePortalCapability();
                    }
                    // Button rules for removable networks: Disconnect plus Browser when the
                    // network is not connected-without-internet and has a portal hint (capability,
                    // error 116 or browser usage); otherwise Disconnect alone. For non-removable
                    // networks: no buttons when connected without internet or no portal
                    // capability, else Browser alone. Example: error 116 on a removable network
                    // with status 107 gives Disconnect plus Browser.
                    if (wifiNetwork != null && wifiNetwork.isRemoveNetworkAllowed())
                    {
                        if (!connectedWithoutInternet
                                && (hasCaptivePortalCapability || isCaptivePortalCode(errorCode) || browserUsage))
                        {
                            actionFragment.setActions(getResources(), ActionFragment.ActionType.DISCONNECT,
                                    ActionFragment.ActionType.LAUNCH_BROWSER);
                        }
                        else
                        {
                            actionFragment.setAction(getResources(), ActionFragment.ActionType.DISCONNECT);
                        }
                    }
                    else if (connectedWithoutInternet || !hasCaptivePortalCapability)
                    {
                        actionFragment.clear();
                    }
                    else
                    {
                        actionFragment.setAction(getResources(), ActionFragment.ActionType.LAUNCH_BROWSER);
                    }
                }
            }
            // The browser login dialog is offered after a no-internet state unless the link is
            // known to have no internet, the activity is finishing, or the network still needs app
            // authentication without browser usage or debug mode.
            if (!connectedWithoutInternet && !isFinishing() && wifiNetwork != null
                    && (!wifiNetwork.requiresAuthentication() || browserUsage || debugMode))
            {
                showBrowserLoginDialog(wifiNetwork.getSsid());
            }
        }

        NetworkType networkType = NetworkType.WIFI;
        if (statusMessage != null)
        {
            String message;
            String ssid;
            int uiSignalLevel;
            Bitmap activeNetworkIcon;
            if (wifiNetwork != null)
            {
                // statusMessage is a format string filled with the time since the WiFi connection
                // started; mobile data uses its own fixed text and the network class as the name.
                message = String.format(statusMessage,
                        StringUtils.getTimeString(ConnectionStats.getInstance(app).getWifiConnectedTime(), applicationContext));
                activeNetworkIcon = getActiveNetworkIcon(wifiNetwork);
                uiSignalLevel = wifiNetwork.getUiSignalLevel();
                ssid = wifiNetwork.getSsid();
            }
            else
            {
                ssid = MdsConnectionHelper.getNetworkClass(getApplicationContext());
                message = getString(R.string.mds_connected);
                statusDetails.setIconContentDescription(getResources().getString(R.string.status_online_with_cellular_network));
                networkType = NetworkType.MDS;
                if (actionFragment != null)
                {
                    actionFragment.clear();
                }
                activeNetworkIcon = null;
                uiSignalLevel = 0;
            }
            if (statusPane != null)
            {
                statusPane.setConnectedNetwork(ssid, message, statusDetails, activeNetworkIcon, uiSignalLevel, networkType);
            }
        }
    }

    // decides whether the login action is offered for a network without internet access
    private boolean shouldShowLoginAction(WifiNetwork network, boolean browserUsage, boolean debugMode, int status, int errorCode)
    {
        // Login is offered only when the network needs authentication and debug mode is off, and
        // the error is not 116. Per status: 129 needs an Ipass network without user probe and not
        // browser usage; 107 needs an Ipass network; any other status allows it. Example: status
        // 107, Ipass, error 0 gives true; error 116 gives false.
        if (network == null)
        {
            return false;
        }
        boolean authenticationRequired = network.requiresAuthentication() && !debugMode;
        boolean loginAllowed;
        if (status == 129)
        {
            loginAllowed = network.isIpassNetwork() && !network.isUserProbeEnabled() && !browserUsage;
        }
        else if (status == 107)
        {
            loginAllowed = network.isIpassNetwork();
        }
        else
        {
            loginAllowed = true;
        }
        return authenticationRequired && loginAllowed && !isCaptivePortalCode(errorCode);
    }

    private void updateVpnStatus(String detailStatus)
    {
        // Any detail status other than the listed ones shows the connecting text and leaves the
        // VPN switch state unchanged.
        String status = getString(R.string.state_connecting);
        switch (detailStatus)
        {
            case "CONNECTED":
                status = getString(R.string.state_connected);
                // statusPane is used without a null check here, unlike elsewhere in the class.
                statusPane.setVpnState(true);
                break;
            case "DISCONNECTED":
            case "EXITING":
            case "NOPROCESS":
                status = getString(R.string.vpn_enable_action);
                statusPane.setVpnState(false);
                break;
            default:
                break;
        }
        statusPane.setVpnDetailedStatus(status);
    }

    /**
     * update status of network connect/disconnect if success, process postconnect message and update status, otherwise process the error
     */
    private void handleConnectionState(int status, int errorCode, WifiNetwork activeNetwork, int connectionMode,
                                       CredentialPromptInfo credentialsInfo, boolean showError)
    {
        // Networks blacklisted in pre-auth follow only the false-positive path; no error dialog
        // and no pane update happen for them.
        if(activeNetwork != null && activeNetwork.isBlackListedInPreAuth()){
            handleFalsePositive(connectionMode, activeNetwork, credentialsInfo);
        }else{
            currentNetwork = activeNetwork;
            boolean isAutoAssignedCredentials = false;
            if (credentialsInfo != null)
            {
                isAutoAssignedCredentials = credentialsInfo.isAutoAssignedCredentials();
            }
            // showError comes from failover error 17100 and replaces the access-type specific
            // handling with the authentication dialog.
            if (showError)
            {
                showAuthenticationError(isAutoAssignedCredentials);
            }
            else
            {
                handleAccessTypeError(errorCode, activeNetwork, connectionMode, isAutoAssignedCredentials);
            }

            if (credentialsInfo != null)
            {
                // The pane is redrawn only for the final credential state, and without the extra,
                // so updateStatusPane sees no captive-portal capability.
                if (credentialsInfo.isFinalState())
                {
                    updateStatusPane(activeNetwork, status, errorCode, null);
                }
            }
        }
    }

    private void handleFalsePositive(int connectionMode, WifiNetwork network,
            Object extra) {
        // Only connection mode 2 gets feedback. A rejected login shows an alert; otherwise a
        // notification is posted under a fixed id without a listener.
        if(connectionMode == 2){

            boolean isLoginRejected = false;

            if(extra != null && (extra instanceof CredentialPromptInfo)){
                CredentialPromptInfo info = (CredentialPromptInfo) extra;
                isLoginRejected = info.isLoginRejected();
            }

            if(isLoginRejected){
                showErrorAlert(getString(R.string.err_false_positive));
            }else{
                NotificationId connectFailed = new NotificationId(NotificationIdScope.iPass, "FalsePositiveToastConnFailed");
                NotificationsManager.getInstance().postNotification(connectFailed, null);
            }
        }
    }

    private void handleAccessTypeError(int errorCode, WifiNetwork activeNetwork, int connectionMode,
            boolean isAutoAssignedCredentials) {

        // Dispatches on the exact access type string; types not listed produce no message.
        String type = activeNetwork.getAccessType();
        switch (type)
        {

            case "GI":
            case "GC":
            case "FLT.2":
            case "CG":
                handleAuthError(activeNetwork, connectionMode, errorCode, isAutoAssignedCredentials);
                break;
            case "FLT1":
                handleFlt1Error(activeNetwork, errorCode, connectionMode, isAutoAssignedCredentials);
                break;

            case "8021x":
                showAuthenticationError(isAutoAssignedCredentials);
                break;

            case "DS":
                handleBrowserLoginError(activeNetwork, errorCode, connectionMode);
                break;
            case "FH":
                handleLoginFailure(activeNetwork, errorCode, connectionMode);
                break;
            default:
                break;
        }
    }

    private void handleBrowserLoginError(WifiNetwork activeNetwork, int errorCode, int connectionMode)
    {
        // Error 117 is excluded, and the browser dialog is offered only in connection mode 2.
        if (errorCode != 117 && connectionMode == 2)
        {
            showBrowserLoginDialog(activeNetwork.getSsid());
        }
    }

    private boolean processPreConnect(final WifiNetwork activeNetwork)
    {
        boolean success = false;
        try
        {
            Logger2.i(TAG, "processPreConnect");
            app.policy.NotificationMessage info = preConnectMessage;

            if (info == null)
            {
                return false;
            }
            String message_id = info.getMessageId();
            if (StringUtils.isNullOrEmpty(message_id))
            {
                return false;
            }

            // only a low signal level has a pre-connection message
            if (!"signal_Low_PreConnMsg".equalsIgnoreCase(message_id))
            {
                return false;

            }

            // success is set before the dialog is built, so once the id matches the caller skips
            // the direct connect; the dialog listener gets the network to continue the connection.
            success = true;
            Logger2.i(TAG, "Displaying message for ID: signal_Low_PreConnMsg");
            NotificationBuilder notification = new NotificationBuilder(new NotificationId("Signal_Level"),
                    NotificationStyle.Dialog);
            NotificationMessage message = new NotificationMessage(R.string.signal_LowSignal_PreConnMsg);
            notification.addMessage(message);
            notification.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, android.R.string.ok));
            notification.addButton(new NotificationButton(NotificationButton.ButtonType.Reject, R.string.Cancel));
            notification.setCancelable(true);
            NotificationsManager.getInstance().postNotification(notification, new NetworksNotificationListener(this, activeNetwork));

        }
        catch (Exception e)
        {
            Logger2.e(TAG, "processPreConnect Signal Level Fail" + e.getMessage());
        }
        return success;

    }

    private boolean processPostConnect(String errorCode, int connectionMode, String error, boolean lowSignalOnly)
    {
        boolean success = false;
        try
        {
            Logger2.i(TAG, "processPostConnect");
            app.policy.NotificationMessage info = postConnectMessage;

            // Messages show only for connection mode 2, when a post message is loaded and it has
            // not been handled yet for this attempt.
            if (connectionMode != 2 || info == null || postConnectHandled)
            {
                return false;

            }

            String message_id = info.getMessageId();

            if (StringUtils.isNullOrEmpty(message_id))
            {
                return false;
            }
            // A non-empty errorCode must appear in the message's include list. Example: "106" with
            // a list without 106 returns false, and the caller shows its own toast.
            if (!StringUtils.isNullOrEmpty(errorCode) && !info.errorIncludeList(errorCode))
            {
                return false;

            }

            String messageString = null;

            if ("signal_Low_PostFailMsg".equalsIgnoreCase(message_id))
            {
                success = true;
                messageString = getResources().getString(R.string.signal_LowSignal_PostFailMsg);
            }
            else if ("signal_average_PostFailMsg".equalsIgnoreCase(message_id))
            {
                success = true;
                messageString = getResources().getString(R.string.signal_averageSignal_PostFailMsg);
            }
            else if ("signal_high_PostFailMsg".equalsIgnoreCase(message_id))
            {
                // The high-signal message is skipped when lowSignalOnly is set; the two callers
                // here pass false.
                if (!lowSignalOnly)
                {
                    success = true;
                    messageString = getResources().getString(R.string.signal_highSignal_PostFailMsg);
                }
            }
            if (!StringUtils.isNullOrEmpty(messageString))
            {
                NotificationMessage message;
                // With an error text the message uses the two-part format, error first; otherwise
                // the one-part format. Both callers here pass no error text.
                if (!StringUtils.isNullOrEmpty(error))
                {
                    message = new NotificationMessage(R.string.signal_twoMsgFomat, error, messageString);
                }
                else
                {
                    message = new NotificationMessage(R.string.signal_oneMsgFomat, messageString);
                }

                NotificationBuilder notification = new NotificationBuilder(new NotificationId("Signal_Level"),
                        NotificationStyle.Dialog);
                notification.addMessage(message);
                notification.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, android.R.string.ok));
                notification.setCancelable(true);
                NotificationsManager.getInstance().postNotification(notification, null);
            }
        }
        catch (Exception exception)
        {
            Logger2.e(TAG, "processPostConnect Signal Level failed" + exception.getMessage());
        }
        return success;

    }

    @Override
    public boolean onWiFiKeyClickOK(String ssid, String key, boolean connectNow)
    {
        // Finds the network by exact SSID among the listed networks and the active one, sets the
        // key, saves it, and connects when connectNow is set. Returning true lets the dialog
        // close; false keeps it open after a rejected key. A missing network, a network without
        // PSK, and any exception also return true.
        try
        {
            WifiNetwork wifiNetwork = null;
            if (ssid != null)
            {
                Logger2.i(TAG, "connecting to:", ssid);
                NetworkList list = ConnectionUtil.getNetworkList();
                if (list != null)
                {
                    // The active network is not always part of the scan list, so it is searched as
                    // well.
                    List<WifiNetwork> iPassNets = list.getNetworkList();

                    // the active network is searched as well
                    if (list.getActiveNetwork() instanceof WifiNetwork)
                    {
                        iPassNets.add((WifiNetwork) list.getActiveNetwork());
                    }

                    for (Iterator<WifiNetwork> i = iPassNets.iterator(); i.hasNext();)
                    {
                        WifiNetwork candidate = i.next();
                        if (candidate != null && candidate.getSsid().compareTo(ssid) == 0)
                        {
                            wifiNetwork = candidate;
                            break;
                        }
                    }
                }
            }

            if (wifiNetwork == null || wifiNetwork.requiresPsk() == false)
            {
                Logger2.i(TAG, "doesn't require key");
                return true;
            }

            wifiNetwork.setWifiKey(key);
            // A key the connection layer refuses shows the bad-password alert, and nothing is
            // connected.
            if (!ConnectionUtil.updateNetworkKey(wifiNetwork))
            {
                showErrorAlert(getString(R.string.nl_bad_wifi_password));
                return false;
            }
            if (connectNow)
            {
                Logger2.ui(TAG, "Key supplied, connecting");
                currentNetwork = wifiNetwork;
                ConnectionUtil.connect(currentNetwork);
            }
            else
            {
                Logger2.ui(TAG, "Key supplied, saving");
            }
        }
        catch (Exception exception)
        {
            Logger2.e(TAG, "Exception: ", exception.getMessage());
        }
        return true;
    }

    @Override
    public boolean onCancelClick()
    {
        Logger2.ui(TAG, "cancelled WiFi key dialog");
        return true;
    }

    @Override
    public void onDeleteNetworkKey(WifiNetwork network)
    {
        if (network != null)
        {
            Logger2.ui(TAG, "WiFi key cleared");

            // The cleared toast is shown whatever the delete call returns; the result only goes to
            // the log.
            boolean result = ConnectionUtil.deleteNetworkKey(network);
            Logger2.i(TAG, "Delete network key for " + network.getSsid() + " =" + result);
            showToast(R.string.wifi_password_cleared, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onEditNetworkKey(WifiNetwork network)
    {
        if (network != null)
        {
            // The existing dialog instance is reused when present and set up for the chosen SSID.
            if (wifiKeyDialog == null)
            {
                wifiKeyDialog = WiFiKeyDialogFragment.newInstance();
            }
            wifiKeyDialog.setInfo(network.getSsid(), true);
            wifiKeyDialog.show(getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void OnActionClickedListener(ActionFragment.ActionType type)
    {
        // Actions apply only while the active network is WiFi; with mobile data or no network
        // every button does nothing.
        BaseNetwork activeNetwork = ConnectionUtil.getActiveNetwork();
        if (activeNetwork != null && activeNetwork instanceof WifiNetwork)
        {
            WifiNetwork network = (WifiNetwork) activeNetwork;

            switch (type)
            {
                case DISCONNECT:
                    ConnectionUtil.disconnect();
                    break;
                case LAUNCH_BROWSER:
                    launchBrowserLogin(network.getSsid(), network.getRedirectionUrl());
                    break;
                case LOGIN:

                    // Login first checks credentials like a new connection. When the account
                    // screen opens, the retry happens in onActivityResult request 3 instead.
                    currentNetwork = network;
                    if (accountSettingsEnabled && showAccountSettingsIfNeeded())
                    {
                        Logger2.i(TAG, "User prompted for user credentials");
                        return;
                    }
                    ConnectionUtil.retryConnection();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Checks whether a WiFi network other than the given SSID is active
     *
     * @param ssid SSID
     * @return true if another WiFi network is active
     */
    private boolean isOtherNetworkActive(String ssid)
    {
        // No active network or a non-WiFi active network counts as no other network. Example:
        // active "A", asked about "B", gives true.
        BaseNetwork network = ConnectionUtil.getActiveNetwork();
        if (network != null && network instanceof WifiNetwork)
        {
            String activeSSID = ((WifiNetwork) network).getSsid();
            if (!activeSSID.equals(ssid))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isCaptivePortalCode(int errorCode)
    {
        // Only error 116 is treated as the captive portal hint, both for login buttons and for the
        // browser button.
        return (errorCode == 116);
    }

    public Bitmap getActiveNetworkIcon(WifiNetwork activeNetwork)
    {
        // Order: debug icon, then the cached icon by directory id and access type for Ipass
        // networks, else null so the pane shows no brand icon.
        if (fhisDebugMode)
        {
            return BitmapCache.getInstance().getFhisIconBitmap(getApplicationContext());
        }
        if (activeNetwork != null && activeNetwork.isIpassNetwork())
        {
            String directoryID = activeNetwork.getDirId();
            String accessType = activeNetwork.getAccessType();
            return BitmapCache.getInstance().getBitmap(getApplicationContext(), directoryID, accessType);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    final void requestBatteryOptimizationExemption()
    {
        // When optimization is already ignored, or no settings screen can take the intent, the
        // activity restarts at once; otherwise the restart waits for result 15 in
        // onActivityResult.
        if (!BatteryOptimizationUtil.areBatteryOptimizationIgnored(getApplicationContext()))
        {
            Intent intent = new Intent();
            String packageName = getPackageName();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                startActivityForResult(intent, 15);
                return;
            }
            Logger2.e(TAG, "could not get activity to show REQUEST_IGNORE_POWER_OPTIMIZATION");
        }
        restartActivity();
    }

    final void showWhitelistDialog()
    {
        // The positive button leads to the battery exemption request, and the negative one
        // postpones it; permissionDialog holds the dialog.
        final String message = getString(R.string.whitelist_text, getString(R.string.entity_name));
        final String title = getString(R.string.why_background_permission);
        String explainText = getString(R.string.please_select_allow);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage("\n" + message + "\n\n" + explainText);
        alert.setPositiveButton(R.string.allow, new NetworksConfirmClickListener(this));
        alert.setNegativeButton(R.string.later, new DismissClickListener(this));
        permissionDialog = alert.create();
        permissionDialog.show();
        if ("gca".equalsIgnoreCase(getString(R.string.gca)))
        {
            Button positiveButton = permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            int color = (getResources().getColor(R.color.alert_dialog_btn_color));
            positiveButton.setTextColor(color);
            Button negativeButton = permissionDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(color);
        }
    }

    private void showOfflineStatus()
    {
        // Resets every part of the screen to offline: no actions, offline pane text and icon, VPN
        // shown as off, list marked disconnected, and the activation banner hidden in activated
        // state 1.
        if (actionFragment != null)
        {
            actionFragment.clear();
        }
        if (statusPane != null)
        {
            String statusMsg = getString(R.string.nl_no_internet);
            statusPane.setStatus(statusMsg);
            String message = getString(R.string.nl_offline);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_offline);
            statusPane.setIconOfflineContentDescription();
            statusPane.clearActiveNetwork(message, drawable);
            statusPane.setVpnDetailedStatus(getString(R.string.vpn_enable_action));
            statusPane.setVpnState(false);
        }
        if (networksFragment != null)
        {
            networksFragment.onDisconnected();
        }
        ActivationState activationState = ActivationState.getInstance(App.getContext());
        if (activationState.getAppActivatedState() == 1)
        {
            ViewUtils.setVisibility(statusLayout, View.GONE);
        }
    }

    private boolean loadSignalThresholds(int signalPercentage)
    {
        // Looks up both messages for the given percentage; either may be null, which only means no
        // message is configured at that level. Failures are logged and return false, which callers
        // ignore.
        boolean loaded = true;
        try
        {
            DirectoryManager directoryManager = DirectoryManager.getInstance(getApplicationContext());
            SignalLevelParser signalLevel = directoryManager.getSignalThresholdConfig();

            preConnectMessage = signalLevel.getPreSignalLevel(signalPercentage);
            postConnectMessage = signalLevel.getPostSignalLevel(signalPercentage);
            String message = "Pre Connect Level " + (preConnectMessage != null ? "" : "not") + " Defined for signal " + signalPercentage;
            Logger2.d(TAG, message);

            message = "Post Connect Level " + (postConnectMessage == null ? "not" : "") + " Defined for signal " + signalPercentage;
            Logger2.d(TAG, message);
        }
        catch (Exception e)
        {
            loaded = false;
            Logger2.e(TAG, "Fail to getLevelNode " + e.getMessage());
        }
        return loaded;
    }

    private int getSignalPercentage(int signalLevel)
    {
        // A conversion failure gives 0 percent, the weakest level in the threshold lookup.
        int percentage = 0;
        try
        {
            percentage = SignalUtils.convertWifiDbmToPercentage(signalLevel);
        }
        catch (Exception e)
        {
            Logger2.e(TAG, e.getMessage());
        }

        return percentage;
    }

    private boolean showAccountSettingsIfNeeded()
    {
        Context context = getApplicationContext();
        // Activated state 1 never asks for credentials here.
        int activationState = ActivationState.getInstance(context).getAppActivatedState();
        if (activationState == 1)
        {
            return false;
        }
        DirectoryManager directoryManager = DirectoryManager.getInstance(context);
        AccountsConfig accounts = directoryManager.getAccounts();
        ActiveProfileManager profileManager = ActiveProfileManager.getInstance(context);
        // A password that is not to be remembered is cleared before the check, so it counts as
        // missing below.
        if (!profileManager.getRememberpwd())
        {
            profileManager.clearPassword();
        }
        String userName = profileManager.getUserName();
        String password = profileManager.getPassword();
        String domain = profileManager.getDomain();
        String prefix = profileManager.getPrefix();

        boolean domainSet = false;

        // Without a configured domain, a domain inside the user name counts as routing info.
        if (!accounts.isDomainConfigured())
        {
            domainSet = CredentialUtils.isDomainPresent(userName);
        }
        // username is empty -> launch account activity
        if (StringUtils.isNullOrEmpty(userName))
        {
            // An empty user name always shows the credentials prompt on the UI thread and blocks
            // the connection.
            refreshOnUiThread();
            return true;
        }
        boolean isUserNameSet = true;
        boolean isPasswordSet = true;
        boolean isRoutingSet = false;
        if (StringUtils.isNullOrEmpty(userName))
        {
            isUserNameSet = false;
        }
        if (StringUtils.isNullOrEmpty(password))
        {
            isPasswordSet = false;
        }
        if (domainSet || !StringUtils.isNullOrEmpty(domain) || !StringUtils.isNullOrEmpty(prefix))
        {
            isRoutingSet = true;
        }
        boolean accessTypeReqCreds = false;
        if (currentNetwork != null && currentNetwork.requiresCredentials())
        {
            accessTypeReqCreds = true;
        }
        Logger2.i(TAG, "username present:", Boolean.toString(isUserNameSet), " password present:",
                Boolean.toString(isPasswordSet), " routing present:",
                Boolean.toString(isRoutingSet));
        // Asks for settings unless user name, password and routing are all set, or the network
        // needs no credentials. Example: user "a", no password, network needs credentials gives
        // true; the same user on a network without that need gives false.
        boolean result = !((isUserNameSet && isPasswordSet && isRoutingSet)
                || (accessTypeReqCreds == false && !StringUtils.isNullOrEmpty(userName)));
        Logger2.i(TAG, "show account settings: " + result);
        if (result)
        {
            openAccountSettings();
            return true;
        }
        return false;
    }

    final void openAccountSettings()
    {
        Intent intent = new Intent(this, AccountActivity.class);
        // Request code 3 brings the result back to onActivityResult, which resumes the connection
        // to currentNetwork.
        intent.putExtra("ACCOUNT_LAUNCHED", 2);
        startActivityForResult(intent, 3);
    }

    final void launchBrowserLogin(String selectedSsid, String browserUrl)
    {
        Intent redirectIntent = new Intent(this, BrowserLoginActivity.class);
        redirectIntent.putExtra("network", selectedSsid);
        // An empty URL is replaced by a fixed default address, so the browser screen always gets a
        // URL; result 11 triggers a connectivity test.
        if (StringUtils.isNullOrEmpty(browserUrl))
        {
            browserUrl = "http://sniff.portal.example/";
        }
        redirectIntent.putExtra("browser_url", browserUrl);
        redirectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(redirectIntent, 11);
    }

    /**
     * Wrong WiFi key, show error dialog
     */
    private void showInvalidKeyDialog(WifiNetwork network)
    {

        // The OK listener receives the network, so the key can be asked for again from there.
        Logger2.ui(TAG, "showInvalidKeyDialog", network.getSsid());
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.nl_bad_wifi_password))
                .setPositiveButton(R.string.Ok, new InvalidKeyOkListener(this, network)).create();
        dialog.show();
    }

    /**
     * Request to connect, get key from user
     */
    private void promptWifiKey(String ssid)
    {
        // A new dialog is shown only when none is visible, which avoids stacking key prompts from
        // repeated 113 statuses; it cannot be cancelled by back or outside taps.
        if (isFinishing())
        {
            return;
        }
        if (wifiKeyDialog == null || wifiKeyDialog.isVisible() == false)
        {
            Logger2.i(TAG, "prompt WiFi key for connecting to ", ssid);
            wifiKeyDialog = WiFiKeyDialogFragment.newInstance();
            wifiKeyDialog.setInfo(ssid, true);
            wifiKeyDialog.show(getSupportFragmentManager(), TAG);
            wifiKeyDialog.setCancelable(false);
        }
    }

    /**
     * Connects to the given network, asking for credentials or the WiFi key when they are missing
     *
     * @param activeNetwork WifiNetwork
     */
    private void connectToNetwork(WifiNetwork activeNetwork)
    {
        // Re-enables session auto-connect before connecting, then runs the credential check that
        // can defer the connection to the account screen.
        DirectoryManager.getInstance(App.getContext()).disableSessionAutoConnect(false);
        currentNetwork = activeNetwork;

        if (accountSettingsEnabled && showAccountSettingsIfNeeded())
        {
            Logger2.i(TAG, "User prompted for user credentials");
            return;
        }

        // The key is asked for only while WiFi is connected, the network needs a PSK, none is
        // stored on the network and the system has no saved configuration; otherwise the
        // connection layer receives the request as is.
        boolean keyMissing = currentNetwork.requiresPsk() && currentNetwork.getWifiKey() == null;
        if (ConnectionUtil.isWiFiConnected() && keyMissing
                && ConnectionUtil.hasSavedConfiguration(currentNetwork.getSsid(), currentNetwork.getSecurity()) == false)
        {
            promptWifiKey(currentNetwork.getSsid());
        }
        else
        {
            ConnectionUtil.connect(currentNetwork);
        }
    }

    protected void onLaunchVpn()
    {
        // Toggles the VPN; the connecting text is shown only when launchVpn reports the launch
        // started.
        VpnController vpnManager = VpnController.getInstance();
        if (vpnManager != null)
        {
            if (vpnManager.isVpnConnected())
            {
                vpnManager.disconnectVpn();
            }
            else
            {
                if (vpnManager.launchVpn())
                {
                    statusPane.setVpnDetailedStatus(getString(R.string.state_connecting));
                }
            }
        }

    }

    public void showBrowserLoginDialog(String network)
    {
        // A visible dialog is retitled and shown again rather than replaced.
        if (browserLoginDialog != null && browserLoginDialog.isShowing())
        {
            browserLoginDialog.setTitle(network);
        }
        else
        {
            browserLoginDialog = new AlertDialog.Builder(this).setTitle(network)
                    .setMessage(getString(R.string.PromptBrowserLogon))
                    .setPositiveButton(R.string.Ok, new BrowserLogonOkListener(this, network))
                    .setNegativeButton(R.string.Cancel, new BrowserLogonCancelListener(this)).create();
        }
        Logger2.ui(TAG, "prompting browser logon");
        browserLoginDialog.show();
        if ("gca".equalsIgnoreCase(getString(R.string.gca)))
        {
            Button positiveButton = browserLoginDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            int color = (getResources().getColor(R.color.alert_dialog_btn_color));
            positiveButton.setTextColor(color);
            Button negativeButton = browserLoginDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(color);
        }
    }

    public void showVpnAlertDialog(String message)
    {
        Logger2.ui(TAG, "showing vpn alert dialog");
        // Posts a dialog with an empty title and one OK button through the notifications manager.
        NotificationBuilder vpnAlertDialog = new NotificationBuilder(new NotificationId("Showing_VPN_Alert_Dialog"),
                NotificationStyle.Dialog);
        vpnAlertDialog.setTitle(new TextItem(""));
        vpnAlertDialog.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, R.string.Ok));
        NotificationMessage notificationMessage = new NotificationMessage(message);
        vpnAlertDialog.addMessage(notificationMessage);
        NotificationsManager.getInstance().postNotification(vpnAlertDialog, null);
    }

    public void showAuthenticationError(boolean aca)
    {
        Logger2.ui(TAG, "show authentication error ");
        AlertDialog.Builder authenticationError = new AlertDialog.Builder(this);
        String message;
        // The flag picks between two texts: with it set there is only OK; without it there are OK
        // and Cancel with different listeners.
        if (aca)
        {
            message = getString(R.string.auth_error_aca);
            authenticationError.setPositiveButton(R.string.Ok, new OkClickListener(this));

        }
        else
        {
            message = getString(R.string.auth_error_non_aca);
            authenticationError.setPositiveButton(R.string.Ok, new NetworksOkListener(this)).setNegativeButton(R.string.Cancel,
                    new NetworksCancelListener2(this));

        }
        authenticationError.setMessage(message);
        authenticationError.create();
        authenticationError.show();
    }

    private void handleAuthError(WifiNetwork activeNetwork, int connectionMode, int errorCode, boolean showError)
    {
        String message;
        int errorMsgId;
        // Error table: 111 credentials dialog; 112 and 113 nothing; 114, 122 and 123 alerts; 115
        // timeout toast; 120, 121 and 124 auth toast; 116 and any other code give toasts only in
        // connection modes 1 and 2.
        switch (errorCode)
        {
            case 111:
                // show wrong credentials alert
                showAuthenticationError(showError);
                break;

            case 112:
            case 113:
                break;
            case 114:
                errorMsgId = R.string.err_insecure_login;
                showErrorAlert(getString(errorMsgId));
                break;
            case 115:
                message = getString(R.string.nl_error_auth_timeout);
                showToast(message, Toast.LENGTH_LONG);
                break;
            case 116:
                if (connectionMode != 2
                        && connectionMode != 1)
                {
                    return;
                }
                // 116 also offers the browser login, since error 116 is the captive portal hint
                // here.
                showToast(getString(R.string.err_false_positive), Toast.LENGTH_LONG);
                showBrowserLoginDialog(activeNetwork.getSsid());
                break;
            case 120:
            case 121:
            case 124:
                showToast(R.string.nl_error_during_auth, Toast.LENGTH_LONG);
                break;
            case 122:
                errorMsgId = R.string.nl_error_timeout;
                showErrorAlert(getString(errorMsgId));
                break;
            case 123:
                errorMsgId = R.string.nl_error_maximum_captcha_attempts;
                showErrorAlert(getString(errorMsgId));
                break;
            default:
                message = getString(R.string.nl_error_during_auth);
                if (connectionMode != 2
                        && connectionMode != 1)
                {
                    return;
                }
                showToast(message, Toast.LENGTH_LONG);
        }
    }

    private void handleLoginFailure(WifiNetwork activeNetwork, int errorCode, int connectionMode)
    {
        // Only error 118 in connection mode 2 reacts: an auth error toast, then the browser login
        // dialog.
        if (errorCode == 118 && connectionMode == 2)
        {
            String message = getString(R.string.nl_error_during_auth);
            showToast(message, Toast.LENGTH_LONG);

            showBrowserLoginDialog(activeNetwork.getSsid());
        }
    }

    private void handleFlt1Error(WifiNetwork activeNetwork, int errorCode, int connectionMode, boolean showError)
    {
        Logger2.i(TAG, "received flt1 error:", errorCode);
        // Every error except 111 shows the generic FLT1 toast; 111 shows the credentials dialog.
        if (111 != errorCode)
        {
            showToast(getString(R.string.flt1_network_error), Toast.LENGTH_LONG);
        }
        else
        {
            showAuthenticationError(showError);
        }
    }

    private void refreshOnUiThread()
    {
        // Posts the credentials prompt to the UI thread, so it can be called from the handler task
        // in connectToPosition.
        runOnUiThread(new CredentialsPromptRunnable(this));
    }

    private void showNetworkAgreementDialog(String title, String tncMessage)
    {
        // The terms dialog is built and posted once; its title id is the SSID from the first 126
        // status.
        if (agreementDialog == null)
        {
            agreementDialog = new NotificationBuilder(new NotificationId(title), NotificationStyle.AgreementDialogSimple);
            agreementDialog.addMessage(new NotificationMessage(tncMessage));
            agreementDialog.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, R.string.Accept));
            NotificationsManager.getInstance().postNotification(agreementDialog, new NetworksTermsListener(this));
        }

    }

    private void showWhitelistBanner()
    {
        // The dialog part shows only once per process, guarded by the shared App.bootCompleted
        // flag; the banner is refreshed every time.
        if (!App.bootCompleted)
        {
            showWhitelistDialog();
            App.bootCompleted = true;
        }

        ViewUtils.setVisibility(statusLayout, View.VISIBLE);
        ViewUtils.setVisibility(removeIcon, View.GONE);
        // Tag 0 makes showStatusBanner keep this banner in place of any other, and the close icon
        // is hidden so it cannot be dismissed here.
        statusText.setTag(0);
        String statusMsg = getString(R.string.whitelist_status_text, getString(R.string.entity_name));
        statusText.setText(statusMsg);
    }

    private void showLocationPermissionDialog()
    {
        final String message = getString(R.string.location_permission_text, getString(R.string.entity_name));
        final String title = getString(R.string.why_location_permission);
        final String explainText;
        // From Android Q the text asks for the all-the-time location option, which is needed for
        // background access.
        if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.Q)
        {
            explainText = getString(R.string.allow_all_the_time);
        }
        else
        {
            explainText = getString(R.string.please_select_allow);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage("\n" + message + "\n\n" + explainText);
        // Not cancelable and has only the allow button, so the user must go through the permission
        // request.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.allow, new LocationPermissionClickListener(this));
        permissionDialog = alert.create();
        permissionDialog.show();
        if ("gca".equalsIgnoreCase(getString(R.string.gca)))
        {
            Button positiveButton = permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            int color = (getResources().getColor(R.color.alert_dialog_btn_color));
            positiveButton.setTextColor(color);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger2.i(TAG, "Received result from sub activity with request code: " + requestCode + ",result code: " + resultCode);
        switch (requestCode)
        {
            // Request codes used here: 0 VPN consent, 11 browser login, 3 account settings, 15
            // battery exemption or splash screen, 14 location settings resolution, 8 captcha.
            case 0: // Launch Vpn
                if (resultCode == Activity.RESULT_OK)
                {
                    VpnController.allowAppToLaunchVpn();
                    onLaunchVpn();
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK)
                {
                    ConnectionUtil.testConnectivity();
                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK)
                {
                    // After the account screen, the connection resumes only with WiFi on, a known
                    // network whose status is not 125, and credentials set.
                    if (ConnectionManager.getsInstance(getApplicationContext()).isWifiEnabled())
                    {
                        if (currentNetwork != null && currentNetwork.getConnectionStatus() != 125
                                && CredentialUtils.areCredentialsSet(getApplicationContext()))
                        {
                            Logger2.i(TAG, "Credentials obtained.Proceed with the connection");
                            // Switching networks needs a full connect. On the same network a retry
                            // is used when the stack allows it; otherwise a full connect.
                            if (isOtherNetworkActive(currentNetwork.getSsid()))
                            {
                                Logger2.ui(TAG, "network switched");
                                ConnectionUtil.connect(currentNetwork);
                            }
                            else
                            {
                                if (ConnectionUtil.canRetryConnection())
                                {
                                    Logger2.ui(TAG, "retrying connection attempt to associated network");
                                    ConnectionUtil.retryConnection();
                                }
                                else
                                {
                                    ConnectionUtil.connect(currentNetwork);
                                }
                            }
                        }
                    }
                    // Wrong credentials status bar needs to be removed
                    ViewUtils.setVisibility(statusLayout, View.GONE);
                }
                break;

            case 15:
                updateBatteryOptimizationState();
                // Records that the whitelist question was answered, then restarts the activity so
                // the screen is rebuilt with the new state.
                UiPreferences.setUserInteractedWithWhitelistDialog(true);
                restartActivity();
                break;
            case 14:
                // A refused location resolution shows the location snackbar again.
                if(resultCode != RESULT_OK)
                {
                    showLocationSettingsSnackbar();
                }
                break;
            case 8:
                // Captcha result 3 shows the maximum-attempts alert and 2 the auth toast; other
                // results are silent.
                if (resultCode == 3)
                {
                    int errorMsgId = R.string.nl_error_maximum_captcha_attempts;
                    showErrorAlert(getString(errorMsgId));
                }
                else if (resultCode == 2)
                {
                    showToast(R.string.nl_error_during_auth, Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    private void updateBatteryOptimizationState()
    {
        // Broadcasts the whitelist state on the first check ("unknown") and on any change since
        // the last one, then stores the current state. Example: last "denied", now ignored,
        // broadcasts true and stores "ignored".
        boolean isIgnoringPowerOptimizationNow = BatteryOptimizationUtil.areBatteryOptimizationIgnored(getApplicationContext());
        String lastBatteryOptimizationState = UiPreferences.getLastBatteryOptimizationState();
        if( lastBatteryOptimizationState.equals("unknown"))
        {
            EventBus.getInstance().broadcast(new OMPreferenceCheckedEvent(OMPreferenceCheckedEvent.PreferenceType.BATTERY_OPTIMIZATION_WHITELIST, isIgnoringPowerOptimizationNow));
        }
        else if(lastBatteryOptimizationState.equals("denied") && isIgnoringPowerOptimizationNow)
        {
            EventBus.getInstance().broadcast(new OMPreferenceCheckedEvent(OMPreferenceCheckedEvent.PreferenceType.BATTERY_OPTIMIZATION_WHITELIST, true));
        }
        else if(lastBatteryOptimizationState.equals("ignored") && !isIgnoringPowerOptimizationNow)
        {
            EventBus.getInstance().broadcast(new OMPreferenceCheckedEvent(OMPreferenceCheckedEvent.PreferenceType.BATTERY_OPTIMIZATION_WHITELIST, false));

        }
        UiPreferences.setBatteryOptimizationState(isIgnoringPowerOptimizationNow? "ignored": "denied");
    }

    @Override
    public void onBackPressed()
    {
        // An open drawer is closed first, so back leaves the screen only when the drawer is shut.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (intent != null)
        {
            // an SSID selected in an external app
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                // An SSID and security type in the extras start a connection to that listed
                // network and broadcast OMGearNetworkConnectEvent; unknown networks are ignored.
                String ssid = extras.getString("com.fendaTro.OpenMobile.SSID");
                String securityType = extras.getString("com.fendaTro.OpenMobile.Security");
                if (ssid != null)
                {
                    Logger2.i(TAG, String.format("User Selected: %s", ssid));
                    WifiNetwork network = ConnectionUtil.getNetwork(ssid, securityType);
                    if (network != null)
                    {
                        ConnectionUtil.connect(network);
                        EventBus.getInstance().broadcast(new OMGearNetworkConnectEvent(ssid));
                    }
                }
            }
        }
    }

    @Override
    public void onClickOk()
    {
        // OK on the rooted-device alert sends the user to the home screen and closes this
        // activity.
        Intent in = new Intent(Intent.ACTION_MAIN);
        in.addCategory(Intent.CATEGORY_HOME);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_networks_layout);


        // The banner views are found only when the status layout exists in this layout.
        statusLayout = (RelativeLayout) findViewById(R.id.status_layout);
        if (statusLayout != null)
        {
            statusText = (RobotoTextView) findViewById(R.id.tv_status_bar);
            if (statusText != null) {
                statusText.setOnClickListener(new NetworkButtonClickListener(this));
            }
            removeIcon = (ImageView) findViewById(R.id.icon_remove);
            removeIcon.setContentDescription(getString(R.string.close));

            if ( removeIcon != null ) {
                removeIcon.setOnClickListener(new HideViewClickListener(this));
            }
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer = getNavigationDrawerFragment();
        if ( navigationDrawer != null ) {
            String tittle = getString(R.string.entity_name);
            navigationDrawer.initialize(
                    R.id.frag_left_drawer,
                    drawerLayout,
                    tittle
            );
        }

        // Other methods use app for connection stats, splash state and GUI open and close calls,
        // so it must be set before onResume.
        app = (App) getApplicationContext();
        show(78);

        // The status pane and network list are static fragments of the layout and are wired to
        // this activity as their connect listener.
        statusPane = (StatusPaneFragment) getSupportFragmentManager().findFragmentById(R.id.frag_status);
        statusPane.setNetworkConnectListener(this);
        networksFragment = (NetworksFragment) getSupportFragmentManager().findFragmentById(R.id.frag_networks);
        networksFragment.setNetworkConnectListener(this);
        // The action fragment is added in code with the launch intent extras as arguments;
        // executePendingTransactions attaches it at once so later status updates can call it.
        actionFragment = ActionFragment.newInstance();
        actionFragment.setArguments(getIntent().getExtras());
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                transaction.add(R.id.frag_action_container, actionFragment, ActionFragment.TAG);
                transaction.commit();
                transaction.hide(actionFragment);
            }
            this.getSupportFragmentManager().executePendingTransactions();
        }

        title = getTitle();
        // Read in onResume to detect a suspended device.
        deviceState = DeviceStatusManager.getInstance(app);


    }

    @Override
    protected void onDestroy()
    {
        // Releases drawables of the banner and drawer views and removes the foreground auth
        // failure notifier.
        super.onDestroy();
        ViewUtils.unbindDrawables(statusLayout);
        ViewUtils.unbindDrawables(drawerLayout);
        AuthFailureNotifier.getInstance().removeForegroundAuthFailureNotifier();
    }

    private boolean handleStartupRedirect()
    {
        // Returns true when another screen was launched, and onResume then finishes this one.
        // Order: first launch shows the start screen; activation state 0 with the default bundle
        // shows activation while provisioning or configuring is in progress, otherwise welcome;
        // state 0 without it shows the splash screen once per process.
        boolean activityLaunched = true;
        ActivationState activationState = ActivationState.getInstance(app);
        int activated = activationState.getAppActivatedState();
        if (App.isFirstLaunch())
        {
            Intent newIntent = new Intent(this, StartActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(newIntent);
            return activityLaunched;
        }
        else if (activated == 0)
        {
            if (activationState.isDefaultBundle())
            {
                ProvisionManager.ProvisionStatus status = ProvisionManager.getInstance(app).getLastProvisionStatus();
                if (status == ProvisionManager.ProvisionStatus.STATUS_PROVISION_IN_PROGRESS
                        || status == ProvisionManager.ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS)
                {
                    Logger2.i(TAG, "show activation screen");
                    Intent i = new Intent(this, ActivationActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    Logger2.ui(Logger2.getTag(this), "Launching Activation Activity....");
                    return activityLaunched;
                }
                else
                {
                    WelcomeLauncher launcher = new WelcomeLauncher();
                    launcher.startActivity(this);
                    return activityLaunched;
                }
            }
            else
            {
                Logger2.i(TAG, "onResume: show waiting screen", activated, false);
                if (!app.splashDisplayed())
                {
                    app.setSplashDisplayed(true);
                    Intent intent = new Intent(this, SplashActivity.class);
                    startActivityForResult(intent, 15);
                    return activityLaunched;
                }
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        try{
            // The permission result is first passed to the device check layer, which may own the
            // request.
            DeviceCheckFactory.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch ( WifiOperationException exception )
        {
            Logger2.e(TAG, exception.getMessage());
        }

        // Request 100: a granted fine location permission starts a scan and refreshes the status.
        // A denial with no rationale means the system no longer asks, so the settings dialog is
        // shown.
        if (requestCode == 100)
        {
            for (int i = 0; i < permissions.length; i++)
            {
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        ConnectionUtil.startScanForNetworks();
                        updateStatusFromState();
                    }
                    else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION))
                    {
                        // the permission can no longer be requested from here, point to the settings
                        showSettingsRequestDialog();
                    }
                }
            }
        }
        else if (requestCode == 16)
        {
            // Request 16 asks for fine and background location together; an empty result means the
            // user closed the dialog, and a denial of either points to the settings snackbar.
            if (grantResults.length <= 0)
            {
                Logger2.i(TAG, "User interaction was cancelled.");
            }
            else if (!(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED))
            {
                // Permission denied returned
                showPermissionSettingsSnackbar();
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Mirrors onPostResume and onResume: removes the SDK callback, all listeners and
        // subscribers, ends the active scan, and tells the app the GUI is closed.
        super.onPause();
        SdkStore.getInstance(getApplicationContext()).removeRequestCallback();
        ConnectionUtil.unregisterNetworksListener(networksListener);
        ConnectionUtil.unregisterConnectionProgressListener(connectionProgressListener);
        ConnectionUtil.unregisterWifiStateListener(wifiRadioListener);
        ConnectionUtil.unregisterSignalLevelChangedListener(signalLevelListener);
        EventBus eventBus = EventBus.getInstance();
        eventBus.unsubscribe(authCheckedListener);
        eventBus.unsubscribe(vpnStatusListener);
        eventBus.unsubscribe(iconClickListener);
        eventBus.unsubscribe(locationListener);
        eventBus.broadcast(new OMActiveWiFiScanEndRequestEvent());
        eventReceiver.unregister();
        Logger2.flush();
        app.onCloseGui();
        if (wifiKeyDialog != null && wifiKeyDialog.isVisible())
        {
            wifiKeyDialog.dismiss();
        }
        // The dialog reference is dropped so the next prompt creates a fresh instance.
        wifiKeyDialog = null;
        AuthFailureNotifier.getInstance().removeForegroundAuthFailureNotifier();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request, PermissionResult result)
    {
        // App.sessionStarted turns off the explanation dialog.
        if (!App.sessionStarted)
        {
            showLocationPermissionDialog();
        }
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        Logger2.ui(TAG, "onPostResume");
        // The permission callback is registered only for a live activity.
        if (!isFinishing())
        {
            registerPermissionCallback();
        }
        EventBus eventBus = EventBus.getInstance();
        ConnectionUtil.registerNetworksListener(networksListener);
        ConnectionUtil.registerConnectionProgressListener(connectionProgressListener);
        ConnectionUtil.registerWifiStateListener(wifiRadioListener);
        ConnectionUtil.registerSignalLevelChangedListener(signalLevelListener);
        eventBus.subscribe(OMLocationProviderChangedEvent.class, locationListener);
        eventBus.subscribe(OMVpnStatusEvent.class, vpnStatusListener);
        eventBus.subscribe(OMNetworkIconClickEvent.class, iconClickListener);
        // The status is refreshed right after registration, so the pane matches changes made while
        // paused.
        updateStatusFromState();
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.fendaTro.OpenMobile.ui.uiadapter.updatewrongcredentials"))
        {

            // The wrong-credentials intent opens account settings once; the extra is removed so
            // later resumes of the same intent do not reopen it.
            if (intent.getBooleanExtra("com.fendaTro.OpenMobile.ui.uiadapter.extrawrongcredentials", false))
            {
                openAccountSettings();
                intent.removeExtra("com.fendaTro.OpenMobile.ui.uiadapter.extrawrongcredentials");
            }
        }
        checkLocationPermission();
        AuthFailureNotifier.getInstance().setForegroundNotifierActive();
        dismissConnectingDialog();
        // The whitelist banner needs both the whitelist condition and the location permission.
        if(BatteryOptimizationUtil.shouldShowWhitelistStatus(getApplicationContext())&& SdkStore.getInstance(getApplicationContext()).hasLocationPermission() ) {
            showStatusBanner(0);
        }

    }

    @Override
    public void onProvisionCallback(OMProvisionEvent event)
    {
        ProvisionManager.ProvisionState operationState = event.getOperationState();
        ProvisionManager.ProvisionResult result = event.getResult();
        // On successful provisioning, the company id is updated unless this is the startup run,
        // and the VPN control follows the new configuration; failures change nothing.
        if (operationState == ProvisionManager.ProvisionState.PROVISION_COMPLETED)
        {
            switch (result)
            {
                case SUCCESS:
                    if (!event.isStartUp())
                    {
                        LSCore.updateCompanyId(DirectoryManager.getInstance(getApplicationContext()).getCompanyID());
                    }
                    VpnConfig vpnConfig = DirectoryManager.getInstance(getApplicationContext()).getVpnConfig();
                    if (vpnConfig != null)
                    {
                        vpnEnabled = vpnConfig.isFeatureEnabled();
                    }
                    showVpnStatus(vpnEnabled);
                    break;
                default:
                    break;
            }
        }
    }


    private void checkLocationPermission()
    {
        // Checks run in order, and only the first missing item is prompted: fine location
        // permission, then an enabled location provider (SDK 23+), then background location. With
        // all present, any visible snackbar is dismissed.
        if (!SdkStore.getInstance(getApplicationContext()).hasLocationPermission())
        {
            ViewGroup parentView = (DrawerLayout) findViewById(R.id.drawer_layout);
            FineLocationPermissionClickListener fineLocationClickListener = new FineLocationPermissionClickListener(this);
            snackbar = createSnackbar(parentView, getString(R.string.networks_permission_request), getString(R.string.OK), fineLocationClickListener);
            if (settingsDialog == null || !settingsDialog.isShowing())
            {
                snackbar.show();
            }
        }
        else if(DeviceUtils.getAndroidSdkVersion() >= 23 && !ProviderUtils.isAnyProviderEnabled(getApplicationContext()))
        {
            showLocationSettingsSnackbar();
        }
        else if (!ProviderUtils.isBackgroundLocationPermissionApproved(getApplicationContext()))
        {
            // With a rationale allowed, the explanation snackbar is shown; otherwise only the
            // settings snackbar can help.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION))
            {
                requestLocationPermission(true);

            }
            else
            {
                showPermissionSettingsSnackbar();
            }
        }
        else
        {
            if (snackbar != null && snackbar.isShown())
            {
                snackbar.dismiss();
            }
        }
    }

    final private void showPermissionSettingsSnackbar()
    {
        ViewGroup parentView = (DrawerLayout) findViewById(R.id.drawer_layout);
        SnackbarSettingsClickListener clickListener = new SnackbarSettingsClickListener(this);
        snackbar = createSnackbar(parentView, getString(R.string.permission_rationale), getString(R.string.settings), clickListener);
        // Created either way but shown only while the settings dialog is not up.
        if (settingsDialog == null || !settingsDialog.isShowing())
        {
            snackbar.show();
        }
    }

    private void requestLocationPermission(boolean showLocationRational)
    {

        // With a rationale, only the explanation snackbar is shown; without it, fine and
        // background location are requested together with code 16. Either way the location request
        // counts as shown.
        if (showLocationRational)
        {
            // explain why the permission is needed before asking again
            ViewGroup parentView = (DrawerLayout) findViewById(R.id.drawer_layout);
            BackgroundLocationPermissionClickListener backgroundLocationClickListener = new BackgroundLocationPermissionClickListener(this);
            snackbar = createSnackbar(parentView, getString(R.string.permission_rationale), getString(R.string.OK), backgroundLocationClickListener);
            if (settingsDialog == null || !settingsDialog.isShowing())
            {
                snackbar.show();
            }
        }
        else
        {
            Logger2.i(TAG, "Requesting permission");
            String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION };
            ActivityCompat.requestPermissions(this,
                    permissions,
                    16);
        }
        locationRequestShown = true;
    }

    @Override
    protected void onResume()
    {
        // Order matters: rooted check, startup redirect (which can finish this activity), banners,
        // GUI start, scan request, WiFi enable, key prompt, startup event, debug banner, then VPN
        // and suspension.
        super.onResume();

        Logger2.flush();
        eventReceiver.register(this);

        ActivationState activationState = ActivationState.getInstance(app);
        int activated = activationState.getAppActivatedState();

        // Check if the device is rooted already.
        if (RootDetector.isRootedDevice())
        {
            // In activated state 2 a rooted device is deactivated first, then the rooted alert is
            // shown in every state.
            if (activated == 2)
            {
                try
                {
                    Logger2.i(TAG, "Rooted device found...Deactivating and Exiting...");
                    DeviceCheckFactory.deactivate();
                }
                catch (WifiOperationException e)
                {
                    e.printStackTrace();
                }
            }
            handleRootedDevice(activated);
        }

        // Every activation state except 3 may redirect; after a redirect this activity finishes
        // and nothing below runs.
        if (activated != 3)
        {
            if (handleStartupRedirect())
            {
                Logger2.i(TAG, "activity launched..returning");
                finish();
                return;
            }
        }

        if (DirectoryManager.getInstance(getApplicationContext()).isCheckCredEnabled())
        {
            authCheckedListener = new AuthCheckedListener();
            EventBus.getInstance().subscribe(OMAuthCheckedEvent.class, authCheckedListener);
            if (ActiveProfileManager.getInstance(getApplicationContext()).areCredentialsIncorrect())
            {
                showStatusBanner(2);
            }
            else
            {
                ViewUtils.setVisibility(statusLayout, View.GONE);
            }
        }
        else
        {
            int bannerType = 0;
            // The banner type is kept in the status text's tag. A banner other than 2 is always
            // hidden here, and banner 2 is hidden too when the credentials changed since it was
            // shown.
            Object tag = statusText.getTag();
            if (tag != null)
            {
                bannerType = (Integer) tag;
            }
            // Show wrong credentials banner only if cred has changed
            if (bannerType != 2 || CredentialUtils.hasCredentialsChanged())
            {
                ViewUtils.setVisibility(statusLayout, View.GONE);
            }
        }

        Bundle extras = getIntent().getExtras();
        // IS_REGISTERED in the launch extras shows the registration success dialog.
        if (extras != null && extras.getBoolean("IS_REGISTERED"))
        {
            // user is already registered, show the registration success message.
            ActivationDialogHelper dialogHelper = new ActivationDialogHelper(getSupportFragmentManager(), this);
            dialogHelper.showRegistrationSuccess();
        }

        CookieSync.startCookieSync(getApplicationContext());

        EventBus eventBus = EventBus.getInstance();
        accountSettingsEnabled = ActivationState.getInstance(getApplicationContext()).isAccountSettingsEnabled();

        final String extra = "com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH";
        // The notification launch extra is consumed so it is logged only once per intent.
        if (getIntent().getBooleanExtra(extra, false))
        {
            getIntent().removeExtra(extra);
            Logger2.ui(TAG, "launching from notification bar");
        }

        app.onShowGui();
        // Requests an active WiFi scan; onPause broadcasts the matching end request.
        eventBus.broadcast(new OMActiveWiFiScanRequestEvent(15000L));

        // Checking whether we need to enable the WiFi radio on startup
        boolean requestWifiEnable = getIntent().getBooleanExtra("EnableWifi", false);
        getIntent().removeExtra("EnableWifi");
        if (requestWifiEnable)
        {
            if (!ConnectionManager.getsInstance(getApplicationContext()).isWifiEnabled())
            {
                ConnectionManager.getsInstance(getApplicationContext()).enableWiFi(true);
            }
        }
        else
        {
            BaseNetwork activeNetwork = ConnectionUtil.getActiveNetwork();
            if (activeNetwork != null && activeNetwork instanceof WifiNetwork)
            {
                WifiNetwork network = (WifiNetwork) activeNetwork;
                // A resumed screen whose active network still waits for a key (status 113) asks
                // for it again.
                if (network.getConnectionStatus() == 113)
                {
                    promptWifiKey(network.getSsid());
                }
            }
        }
        cancelNotification();

        App app = (App) App.getContext();
        // The startup event is dispatched only once per process, then the flag is cleared.
        if (app.isStartup())
        {

            // Synchronously dispatch the startup event; then set the
            // application to "not a startup".
            EventBus2.getInstance().dispatchEvent(new AppStartupEvent(), 4);
            app.setStartupDone();
        }
        fhisDebugMode = activationState.isFhisDebugModeON();
        if( fhisDebugMode )
        {
            showStatusBanner( 3 );
        }
        boolean isSuspended = false;
        // Device status 3 counts as suspended: VPN is hidden and the banner turns red with
        // suspension text.
        if(deviceState != null && deviceState.getDeviceStatus() == 3)
        {
            isSuspended = true;
        }
        VpnConfig vpnConfig = DirectoryManager.getInstance(getApplicationContext()).getVpnConfig();
        if (vpnConfig != null) {
            vpnEnabled = vpnConfig.isFeatureEnabled() && !isSuspended;
        }
        showVpnStatus(vpnEnabled);
        if(isSuspended)
        {
            statusLayout.setBackgroundColor(getResources().getColor(R.color.holo_red_dark));

            statusText.setTextColor(getResources().getColor(R.color.user_suspended_text_color));
            ViewUtils.setVisibility(removeIcon, View.GONE);
            showStatusBanner(4);
        }
    }

    private void showSettingsRequestDialog()
    {
        // The snackbar is dismissed first so only the settings dialog remains; it is not
        // cancelable.
        if(snackbar != null && snackbar.isShown())
        {
            snackbar.dismiss();
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.networks_settings_request)).setPositiveButton(getString(R.string.goto_settings),
                new AppSettingsDialogListener(this)).setNegativeButton(getString(R.string.cancel), new NetworksDialogRetryListener(this));
        alertDialog.setCancelable(false);
        settingsDialog = alertDialog.create();
        settingsDialog.show();
    }

    private void registerPermissionCallback()
    {
        try{
            // Errors from the device check layer are only logged.
            DeviceCheckFactory.setPermissionCallback(this);
        }catch (WifiOperationException exception) {
            Logger2.e(TAG, exception.getMessage());
        }
    }

    private void dismissConnectingDialog()
    {
        // Also called on status changes to close a login prompt that no longer applies.
        if (browserLoginDialog != null && browserLoginDialog.isShowing())
        {
            browserLoginDialog.dismiss();
            browserLoginDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    private void showVpnStatus(boolean vpnEnabled)
    {
        // A missing pane leaves the VPN control unchanged.
        StatusPaneFragment statusPaneFragment = statusPane;


        if ((statusPaneFragment != null)) {
            statusPaneFragment.showVpn(App.getContext(), vpnEnabled);
        }
    }

    @Override
    public void onVpnImageClicked()
    {
        ActiveProfileManager profileManager = ActiveProfileManager.getInstance(App.getContext());
        // Without a VPN profile the settings screen opens. Otherwise VPN needs WiFi: mobile data
        // or no WiFi shows an alert. On WiFi, system consent is asked when needed (request 0);
        // with consent already given, the result handler is called directly to launch.
        if (!profileManager.isVpnEnabled())
        {
            startActivity(new Intent(this, VpnSettingsActivity.class));
        }
        else
        {
            int messageId;
            if (ConnectionUtil.isMobileConnected())
            {
                messageId = R.string.vpn_only_wifi;
            }
            else
            {
                if (ConnectionUtil.isWiFiConnected())
                {
                    VpnController vpnManager = VpnController.getInstance();
                    if (vpnManager != null)
                    {
                        Intent intent = vpnManager.prepare(this);
                        // When the system needs no consent but the app is not yet allowed to
                        // launch, the system confirm dialog is requested anyway.
                        if (intent == null && !profileManager.allowAppToLaunchVpn())
                        {
                            // ask the system VPN dialog for confirmation
                            intent = new Intent();
                            intent.setComponent(new ComponentName("com.android.vpndialogs",
                                    "com.android.vpndialogs.ConfirmDialog"));
                        }
                        if (intent != null)
                        {
                            startActivityForResult(intent, 0);
                            return;
                        }
                        onActivityResult(0, Activity.RESULT_OK, null);
                    }
                    return;
                }
                messageId = R.string.vpn_connect_wifi;
            }
            showVpnAlertDialog(getString(messageId));
        }
    }

    private class AuthCheckedListener extends EventSubscriber<OMAuthCheckedEvent>
    {

        @Override
        public void onEvent(OMAuthCheckedEvent authCheckedEvent)
        {
            // Each credential check result shows or hides the wrong-credentials banner.
            if (ActiveProfileManager.getInstance(getApplicationContext()).areCredentialsIncorrect())
            {
                showStatusBanner(2);
            }
            else
            {
                ViewUtils.setVisibility(statusLayout, View.GONE);
            }
        }
    }

    public static SpannableString getAnnotation(WifiNetwork network, Context context) {

        // Builds the annotation for a list entry. For beta customers, a network marked for the
        // FHIS2 probe gets the curate text in yellow; Ipass networks get the evaluated or default
        // text with the product name placeholder filled in; others get an empty string. Non-beta
        // customers get the same without the curate case.
        Resources gsmRes = context.getResources();
        String annotation  = "";
        boolean curatable = false;

        if ( DirectoryManager.getInstance(context).isBetaCustomer() )
        {

            if (ErrorCodeMapper.isMarkedForFHIS2Probe(network)) {
                String suggestedNetworks = gsmRes.getString(R.string.curate_network);
                annotation = suggestedNetworks;

                String html = annotation;
                SpannableString markupSpanableString = new SpannableString(html);

                markupSpanableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0,
                        html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                return markupSpanableString;
            } else if (network.isIpassNetwork()) {

                // Confidence 5 chooses the evaluated text; any other value the default text.
                if (network.getConfidence() == 5) {
                    if (network.isIpassNetwork()) {
                        annotation = gsmRes.getString(R.string.kronos_evaluated_ipass_network);


                    } else {
                        if (ErrorCodeMapper.isMarkedForFHIS2Probe(network)) {
                            annotation = gsmRes.getString(R.string.curate_network);
                            curatable = true;
                        }
                    }
                } else {
                    annotation = gsmRes.getString(R.string.default_annotation);

                }
                String productName = gsmRes.getString(R.string.entity_name);

                String full_html = annotation;
                // The placeholder $SHORT_PRODUCT_NAME$ is replaced by the entity name resource.
                full_html = full_html.replace("$SHORT_PRODUCT_NAME$", productName);


                SpannableString markupSpanableString = new SpannableString(full_html);

                if (curatable == true) {
                    markupSpanableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 0,
                            full_html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                }
                return markupSpanableString;
            } else {
                return new SpannableString("");
            }
        } else{
            if (network.isIpassNetwork())
            {

                if (network.getConfidence() == 5)
                {
                    if (network.isIpassNetwork())
                    {
                        annotation = gsmRes.getString(R.string.kronos_evaluated_ipass_network);


                    }
                      }
                else
                {
                    annotation = gsmRes.getString(R.string.default_annotation);

                }
                String productName = gsmRes.getString(R.string.entity_name);

                String full_html = annotation;
                full_html = full_html.replace("$SHORT_PRODUCT_NAME$", productName);


                 SpannableString markupSpanableString = new SpannableString(full_html);


                return markupSpanableString;
            }
            else
            {
                return new SpannableString("");
            }
        
        }
    }

    private void showActivationBanner() {
        ViewUtils.setVisibility(statusLayout, View.VISIBLE);
        ViewUtils.setVisibility(removeIcon, View.VISIBLE);
        String statusMsg = String.format(getString(R.string.activation_message),
                getString(R.string.entity_name));
        // Tag 1 marks the activation banner; the close icon is shown.
        statusText.setTag(1);
        statusText.setText(statusMsg);
    }

    private void showCredentialsCheckBanner()
    {
        // Clears the changed flag, so onResume keeps this banner until the credentials change
        // again.
        CredentialUtils.setCredChangedForBanner(false);
        ViewUtils.setVisibility(statusLayout, View.VISIBLE);
        ViewUtils.setVisibility(removeIcon, View.VISIBLE);
        String statusMsg = getString(R.string.ipass_credentials_check_result);
        statusText.setTag(2);
        statusText.setText(statusMsg);
    }

    private void showSuspendedBanner()
    {
        // Tag 4 marks suspension; the close icon is hidden by onResume before this is called.
        ViewUtils.setVisibility(statusLayout, View.VISIBLE);
        statusText.setTag(4);
        statusText.setText(getString(R.string.aca_suspended_description));
    }

    // the whitelist banner (tag 0) stays until it is handled
    private void showStatusBanner(int bannerId)
    {
        // While the whitelist banner (tag 0) is up, every request refreshes it instead of showing
        // the one asked for.
        if (statusText.getTag() != null && statusText.getTag() instanceof Integer &&
                (int) statusText.getTag() == 0)
        {
            showWhitelistBanner();
            return;
        }
        switch (bannerId)
        {
            case 0:
                showWhitelistBanner();
                break;
            case 1:
                showActivationBanner();
                break;
            case 2:
                showCredentialsCheckBanner();
                break;
            case 3:
                showFhisDebugBanner();
                break;
            case 4:
                showSuspendedBanner();
                break;
            default:
        }
    }

	private void showFhisDebugBanner() {
        ViewUtils.setVisibility(statusLayout, View.VISIBLE);
        ViewUtils.setVisibility(removeIcon, View.VISIBLE);
        // Tag 3 marks the debug banner; the close icon is shown.
        statusText.setTag(3);
        String statusMsg = getString(R.string.network_fhisdebug_on_message);
        statusText.setText(statusMsg);
	}

	private void restartActivity() {
        // NEW_TASK with CLEAR_TASK starts a fresh task holding only this screen.
        Intent intent = new Intent(getApplicationContext(), NetworksActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Cancel notification for connection status
     */
    private void cancelNotification()
    {
        try
        {
            // Removes the status notification with id 2; failures are only logged.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(2);
        }
        catch (Exception exception)
        {
            Logger2.e(TAG, exception.getMessage());
        }
    }

    /**
     * Confirm connection to the selected SSID
     */
    private void confirmConnect(WifiNetwork network)
    {
        Logger2.ui(TAG, "prompt connect to " + network.getSsid());
        AlertDialog.Builder confirmConnect = new AlertDialog.Builder(this);
        // The OK listener gets the network and continues through connectToNetwork; Cancel keeps
        // the current connection.
        confirmConnect.setMessage(String.format(getString(R.string.nl_confirm_connect_to), currentNetwork.getSsid()));

        confirmConnect.setPositiveButton(R.string.Ok, new ConnectionPromptListener(this, network));

        confirmConnect.setNegativeButton(R.string.Cancel, new NetworksCancelListener(this));
        AlertDialog dialog = confirmConnect.create();
        dialog.show();

        if ("gca".equalsIgnoreCase(getString(R.string.gca)))
        {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            int color = (getResources().getColor(R.color.alert_dialog_btn_color));
            positiveButton.setTextColor(color);
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(color);
        }

    }

    /**
     * returns network at given position
     *
     * @param position int
     * @return WifiNetwork
     */
    private WifiNetwork getNetworkAt(int position)
    {
        // Negative positions and positions past the displayed list return null, which
        // connectToPosition treats as no network.
        WifiNetwork network = null;

        if (position < 0)
        {
            Logger2.e(TAG, "invalid position");
        }
        else
        {
            List<WifiNetwork> networks = getNetworkList();
            if (networks != null && position < networks.size())
            {
                network = networks.get(position);
            }
            else
            {
                Logger2.e(TAG, "no networks in list or invalid position");
            }
        }
        return network;
    }

    /**
     * return displayed network list
     */
    private List<WifiNetwork> getNetworkList()
    {
        List<WifiNetwork> networks = null;
        // The list comes from the fragment's displayed networks, so positions match what the user
        // sees.
        if (networksFragment != null)
        {
            networks = networksFragment.getDisplayedNetworks();
        }
        return networks;
    }

    private void showCaptchaActivity(String captchaUrl, String SSID)
    {
        // With a URL the captcha screen opens with result code 8. Without one, non-production
        // builds throw at once, while production builds only log.
        if (!StringUtils.isNullOrEmpty(captchaUrl))
        {
            Logger2.i(TAG, "displaying captcha webview ");
            Intent intent = new Intent(this, CaptchaBrowserActivity.class);
            intent.putExtra("com.fendaTro.OpenMobile.CAPTCHAURL", captchaUrl);
            intent.putExtra("com.fendaTro.OpenMobile.SSID", SSID);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 8);

        }
        else
        {
            if (!getApplicationContext().getResources().getBoolean(R.bool.production_build))
            {
                throw new IllegalArgumentException("url cannot be null to launch web browser");
            }
            Logger2.e(TAG, "Captcha URL is null!!");
        }
    }

    private void handleRootedDevice(int appActivatedState)
    {
        Logger2.i(TAG, "Rooted device found...Exiting app.");
        String title = getString(R.string.rooted_device_found);
        String activatedMessage = getString(R.string.rooted_activated_device_message);
        String unactivatedMessage = getString(R.string.rooted_unactivated_device_message);

        // Activated state 2 gets the activated-device text; every other state gets the other text.
        // The alert's OK ends up in onClickOk.
        if (appActivatedState == 2)
        {
            messageDialog.showOkAlert(title, activatedMessage, false, MessageDialogFragment.MessageLevel.ERROR);
        }
        else
        {
            messageDialog.showOkAlert(title, unactivatedMessage, false, MessageDialogFragment.MessageLevel.ERROR);
        }
    }

    private void showLocationSettingsSnackbar()
    {
        ViewGroup parentView = (DrawerLayout) findViewById(R.id.drawer_layout);
        LocationEnableClickListener clickListener = new LocationEnableClickListener(this);
        snackbar = createSnackbar(parentView, getString(R.string.networks_location_request), getString(R.string.OK), clickListener);
        // Shown without checking the settings dialog, unlike the permission snackbars.
        snackbar.show();
        locationRequestShown = true;
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult)
    {
        try
        {
            // Works only while the activity can still show UI.
            if (!isFinishing() || (android.os.Build.VERSION.SDK_INT >= 17 && !isDestroyed()))
            {
                final Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();
                switch (status.getStatusCode())
                {
                    // RESOLUTION_REQUIRED opens the system dialog that lets the user turn location
                    // on; the result comes back as request 14. Other status codes need no action
                    // here.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // the user can fix the location settings in the resolution dialog
                        try
                        {
                            status.startResolutionForResult(this, 14);
                        }
                        catch (IntentSender.SendIntentException e)
                        {
                            Logger2.e(TAG, e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception e)
        {
            Logger2.e(TAG, e.getMessage());
        }
    }

}
