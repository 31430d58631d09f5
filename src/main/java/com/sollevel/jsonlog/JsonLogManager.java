/*
 * Decides when JSON logs are collected and uploaded by subscribing inner listeners to event bus
 * events. Before activation it listens for connectivity and provisioning events. A successful
 * provisioning switches it to connection progress events, which collect logs for selected failure
 * statuses and, on connecting, upload in a mode chosen from the battery state. When the battery
 * mode is 0, a battery listener is registered and uploads once charging starts. Force collect
 * events run a ForceCollectTask on a new thread, and upload request events upload straight away.
 */
package com.sollevel.jsonlog;

import android.content.Context;

import app.core.util.BatteryMonitor;
import app.core.util.BatteryStatus;
import app.device.NamedThread;
import base.core.policy.LogUploadPolicy;
import app.policy.ActivationState;
import app.provision.ProvisionManager;
import app.wifi.manager.WifiNetwork;

import app.core.AppStrings;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.core.model.NetworkType;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;

import com.sollevel.conn.util.AccessProcedureUtil;
import com.sollevel.events.OMBatteryStatusEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMForceCollectLogsEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMUploadLogsEvent;
import com.sollevel.jsonlog.logger.JsonLogger;

import app.core.connection.prompt.CredentialPromptInfo;
import base.core.auth.openaccess.OpenAccessUtil;

import java.util.List;

public class JsonLogManager
{
    private static final String LOG_TAG = "SMC.JsonLogManager";

    /**
     * The connectivity, connection and battery listener fields are null whenever that listener is
     * not subscribed: the register methods set them and the unregister methods clear them.
     */
    private ConnectivityListener connectivityListener;
    private ProvisionListener provisionListener;
    private ConnectionProgressListener connectionListener;
    private final ForceCollectListener forceCollectListener;
    private BatteryStatusListener batteryListener;
    /**
     * Package-private so ForceCollectTask can upload through the manager.
     */
    JsonLogUploader uploader;
    /**
     * Battery percentage that must be strictly exceeded for an upload while not charging.
     */
    private float batteryThreshold;
    Context context;

    public JsonLogManager(Context context)
    {
        this.context = context;
        uploader = JsonLogUploader.getInstance(context);
        // parseFloat throws NumberFormatException if the resource string is not numeric, which
        // fails construction.
        batteryThreshold = Float.parseFloat(context.getString(AppStrings.log_upload_battery_threshold));
        // The app counts as activated only when the state value equals 2.
        boolean isActivated = ActivationState.getInstance(context)
                .getAppActivatedState() == 2;
        EventBus.getInstance().subscribe(OMUploadLogsEvent.class, new UploadLogsListener());
        updateListeners(isActivated);
        // The force collect subscription is made regardless of activation state and is kept in a
        // final field.
        forceCollectListener = registerForceCollectListener();
    }

    /*
     * Returns 1 while charging, 2 when the battery is above the threshold, otherwise 0 (no upload).
     */
    private int getBatteryUploadMode()
    {
        BatteryStatus batteryStatus = BatteryMonitor.getCurrentBatteryStatus();
        // With no battery status the result is 0, and nothing is logged.
        if (batteryStatus == null) return 0;
        float batteryPercent = batteryStatus.getBatteryPercent();
        boolean isCharging = batteryStatus.isCharging();
        int uploadType = 0;
        // Charging wins regardless of percentage; otherwise the comparison is strict, so with a
        // threshold of 20.0, 20.0 gives 0 and 20.5 gives 2.
        if (isCharging) uploadType = 1;
        else if (batteryPercent > batteryThreshold) uploadType = 2;

        JsonLogger.i(LOG_TAG, "BatteryPercent = ", batteryPercent, ", Charging = ", isCharging);
        return uploadType;
    }

    /*
     * Registers and unregisters ProvisionListener, ConnectivityListener and
     * ConnectionProgressListener according to the activation state.
     */
    private void updateListeners(boolean isActivated)
    {
        // The battery listener is left untouched here; only the connection-related listeners are
        // swapped.
        if (isActivated)
        {
            unregisterConnectivityListener();
            registerConnectionListener();
        } else
        {
            unregisterConnectionListener();
            registerConnectivityListener();
            registerProvisionListener();
        }
    }
    
    
    /**
     * Allows upload only when a LogUploadPolicy instance exists and the code is absent from its
     * error list; a null list allows every code, while a missing policy allows none.
     */
    private boolean isUploadAllowed(int errorCode)
    {
        boolean isUploadAllowed = false;
        LogUploadPolicy policy = LogUploadPolicy.getInstance();
        if (policy != null)
        {
            List<Integer> errorCodes = LogUploadPolicy.getInstance().getLogUploadPolicyErrors();
            if (errorCodes == null || !errorCodes.contains(errorCode))
            {
                isUploadAllowed = true;
            }
        }
        return isUploadAllowed;
    }
    
    private void registerBatteryListener()
    {
        // Unregistering first keeps at most one battery listener subscribed through this field;
        // the connection and connectivity register methods follow the same pattern.
        unregisterBatteryListener();
        batteryListener = new BatteryStatusListener();
        EventBus.getInstance().subscribe(OMBatteryStatusEvent.class, batteryListener);
    }
    
    private void registerConnectionListener()
    {
        unregisterConnectionListener();
        connectionListener = new ConnectionProgressListener();
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, connectionListener);
    }

    private void registerConnectivityListener()
    {
        unregisterConnectivityListener();
        connectivityListener = new ConnectivityListener();
        EventBus.getInstance().subscribe(OMConnectivityEvent.class, connectivityListener);
    }

    private ForceCollectListener registerForceCollectListener()
    {
        ForceCollectListener listener = new ForceCollectListener();
        EventBus.getInstance().subscribe(OMForceCollectLogsEvent.class, listener);

        return listener;
    }

    private void registerProvisionListener()
    {
        JsonLogger.i(LOG_TAG, "Registering ProvisionEventReceiver!");
        provisionListener = new ProvisionListener();
        EventBus.getInstance().subscribe(OMProvisionEvent.class, provisionListener);
    }

    private void unregisterBatteryListener()
    {
        if (batteryListener != null)
        {
            EventBus.getInstance().unsubscribe(batteryListener);
            batteryListener = null;
        }
    }
    
    private void unregisterConnectionListener()
    {
        if (connectionListener != null)
        {
            EventBus.getInstance().unsubscribe(connectionListener);
            connectionListener = null;
        }
    }

    private void unregisterConnectivityListener()
    {
        if (connectivityListener != null)
        {
            EventBus.getInstance().unsubscribe(connectivityListener);
            connectivityListener = null;
        }
    }
    
    private class UploadLogsListener extends EventSubscriber<OMUploadLogsEvent>
    {

        @Override
        public void onEvent(OMUploadLogsEvent event)
        {
            // The mode may be 0 here and is passed to the uploader as is, unlike the CONNECTED
            // path, which defers instead.
            uploader.upload(getBatteryUploadMode());
        }
    }

    /*
     * Listener for the ProvisionEvent; once provisioning succeeds the activated listeners are used.
     */
    private class ProvisionListener extends EventSubscriber<OMProvisionEvent>
    {
        @Override
        public void onEvent(final OMProvisionEvent msg)
        {
            // Any other state or result is ignored and this listener stays subscribed.
            if (msg.getOperationState() == ProvisionManager.ProvisionState.PROVISION_COMPLETED
                    && msg.getResult() == ProvisionManager.ProvisionResult.SUCCESS)
            {
                JsonLogger.i(LOG_TAG, String.format(
                        "Provision event received. ProvisionOperationState : %s, ProvisionResult : %s",
                        msg.getOperationState(), msg.getResult()));

                // now the app is activated. Change the connection listener.
                EventBus.getInstance().unsubscribe(this);
                // Drops the connectivity listener and subscribes the connection progress listener.
                updateListeners(true);
            }
        }
    }

    private class ConnectionProgressListener extends EventSubscriber<OMConnectionProgressEvent>
    {
        private boolean isUserOrAutoMode(ConnectionMode connectionMode)
        {
            return connectionMode == ConnectionMode.USER_CONN
                    || connectionMode == ConnectionMode.AUTO_CONN;
        }

        private void collectConnectionLogs(OMConnectionProgressEvent msg, WifiNetwork network)
        {
            // Logs are collected when the network is identified or when the status code is one of
            // the listed error codes.
            if (network.isIpassIdentifiedNetwork() || isLogWorthyError(msg.getStatusCode()))
            {
                JsonLogger.collectLog(network.getSSID(), network.getBSSID(), msg.getAccumulator(),
                        msg.getStatus(), msg.getStatusCode());
            }
        }

        private boolean isLogWorthyError(int errorCode)
        {
            // Only these four codes count; any other code returns false.
            switch(errorCode)
            {
                case 17300:
                case 17103:
                case 17105:
                case 18100:
                    return true;
            }
            return false;
        }

        @Override
        public void onEvent(OMConnectionProgressEvent msg)
        {
            // Non-Wi-Fi events are ignored entirely, including the policy check.
            if (msg.getNetworkType() == NetworkType.WIFI)
            {
                ConnectionStatus status = msg.getStatus();
                ConnectionMode connectionMode = msg.getConnectionMode();
                // The cast throws ClassCastException if a Wi-Fi event carries a network of another
                // class.
                WifiNetwork network = (WifiNetwork)msg.getNetwork();
                if (isUploadAllowed(msg.getStatusCode()))
                {
                    switch (status)
                    {
                        // These statuses collect logs in every connection mode, still subject to
                        // the filter in collectConnectionLogs.
                        case SERVICE_CHECK_EXCEPTION:
                        case AMION_FAILED:
                        case PRE_AUTH_RESULT_ACTION:
                        case LOGIN_FAILED:
                            // Every status except CONNECTED unsubscribes the battery listener, so
                            // an upload deferred while waiting for charging is dropped once
                            // another status arrives.
                            unregisterBatteryListener();
                            collectConnectionLogs(msg, network);
                            break;

                        // These statuses collect logs only for user or auto connection modes.
                        case ASSOCIATION_FAILED:
                        case IP_CONFIG_FAILED:
                        case CONNECTION_FAILED:
                            unregisterBatteryListener();
                            if (isUserOrAutoMode(connectionMode))
                                collectConnectionLogs(msg, network);
                            break;
                        case CONNECTED:
                            LogCollector logCollector = LogCollector.getInstance(context);
                            // Maintenance runs before the next check, so it happens even when the
                            // upload is skipped.
                            logCollector.performMaintenance();
                            
                            // An identified network whose auth record is not open access returns
                            // here without uploading or changing the battery listener.
                            if (network.isIpassIdentifiedNetwork()
                                    && !OpenAccessUtil.isOpenAccess(network.getCurrentAuthRecord()))
                                return;
                            int uploadType = getBatteryUploadMode();
                            // Mode 0 defers the upload: the battery listener waits for a charging
                            // event.
                            if(uploadType == 0)
                            {
                                registerBatteryListener();
                            }
                            else
                            {
                                // For example, charging gives mode 1, and 80 percent while not
                                // charging with a threshold of 30 gives mode 2, so the upload
                                // starts immediately.
                                unregisterBatteryListener();
                                uploader.upload(uploadType);
                            }
                            break;
                        case LOGIN_SUCCESS:
                            unregisterBatteryListener();
                            // Logs are collected only when the extras are a CredentialPromptInfo
                            // whose failover error list has at least one entry.
                            if (msg.getExtras() != null
                                    && msg.getExtras() instanceof CredentialPromptInfo
                                    && ((CredentialPromptInfo)msg.getExtras())
                                    .getFailoverErrorList().size() > 0)
                            {
                                collectConnectionLogs(msg, network);
                            }
                            break;
                        default:
                            unregisterBatteryListener();
                            return;
                    }
                }
                else
                {
                    JsonLogger.i(LOG_TAG, "Error Code ", msg.getStatusCode(),
                            " present in the skip list of GlobalCMPolicy.Not generating logs");
                }
            }
        }
    }

    class ForceCollectListener extends EventSubscriber<OMForceCollectLogsEvent>
    {
        /**
         * The constructor is private, but the enclosing class can still create instances.
         */
        private ForceCollectListener()
        {
        }

        @Override
        public void onEvent(final OMForceCollectLogsEvent msg)
        {
            // Each event gets its own thread, so collection and upload run off the event delivery
            // thread, and several forced collections can run at once.
            new NamedThread(new ForceCollectTask(this, msg, JsonLogManager.this)).start();
        }
    }

    private class ConnectivityListener extends EventSubscriber<OMConnectivityEvent>
    {

        @Override
        public void onEvent(OMConnectivityEvent event)
        {
            // Only Wi-Fi network types trigger an upload, even when the battery mode is 0.
            if (AccessProcedureUtil.isWiFiType(event.getNetworkType()))
            {
                uploader.upload(getBatteryUploadMode());
            }
        }
    }
    
    private class BatteryStatusListener extends EventSubscriber<OMBatteryStatusEvent>
    {
        @Override
        public void onEvent(OMBatteryStatusEvent msg)
        {
            // The mode is re-read from the current battery status rather than from the event. The
            // listener is unregistered before uploading.
            if (msg.isCharging())
            {
                // Non-charging events leave this listener subscribed, so it keeps waiting for a
                // charging event.
                unregisterBatteryListener();
                uploader.upload(getBatteryUploadMode());
            }
        }
    }

}
