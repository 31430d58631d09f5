package com.fendaTro.OpenMobile.net.vpn;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import app.autoconnect.BaseNetwork;
import app.autoconnect.WifiNetwork;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.device.Logger2;
import app.device.net.TaskCallback;
import app.policy.ActiveProfileManager;

import com.fendaTro.OpenMobile.connection.ConnectionUtil;

/**
 * What the screens use of the VPN: the one VpnApi (OpenVPN) that VpnManager makes, started and
 * stopped here, and the user's consent to start it. Once initialized it follows the VPN mode the
 * user picks (OMVpnModeEvent): mode 1 starts the VPN when the device is on a provider hotspot.
 */
public class VpnController {
    private static final String TAG = "OM.VpnController";

    private static VpnController instance;

    private Context context;

    private final EventSubscriber<OMVpnModeEvent> modeListener = new EventSubscriber<OMVpnModeEvent>() {
        @Override
        public void onEvent(OMVpnModeEvent event) {
            BaseNetwork network = ConnectionUtil.getActiveNetwork();
            if (event.getVpnMode() == 1 && ConnectionUtil.isWiFiConnected() && network instanceof WifiNetwork
                    && ((WifiNetwork) network).isIpassNetwork() && !isVpnConnected()) {
                Logger2.i(TAG, "vpn mode 1 on a provider hotspot, starting the vpn");
                launchVpn();
            }
        }
    };

    private VpnController() {
        VpnManager.createVpnApiInstance(TaskCallback.OPENVPN);
    }

    public static synchronized VpnController getInstance() {
        if (instance == null) {
            instance = new VpnController();
        }
        return instance;
    }

    /**
     * Records that the user agreed to let the app start the VPN. Needs initialize first.
     */
    public static void allowAppToLaunchVpn() {
        Context appContext = getInstance().context;
        if (appContext == null) {
            Logger2.e(TAG, "allowAppToLaunchVpn before initialize");
            return;
        }
        ActiveProfileManager.getInstance(appContext).setAllowAppToLaunchVpn(true);
    }

    public boolean initialize(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EventBus.getInstance().subscribe(OMVpnModeEvent.class, modeListener);
        try {
            return VpnManager.getVpnApiInterface().initialize(this.context);
        } catch (VpnApiException e) {
            Logger2.e(TAG, e.getMessage());
            return false;
        }
    }

    public void uninitialize() {
        EventBus.getInstance().unsubscribe(modeListener);
        try {
            VpnManager.getVpnApiInterface().uninitialize();
        } catch (VpnApiException e) {
            Logger2.e(TAG, e.getMessage());
        }
    }

    /**
     * The system's consent screen for the VPN, or null when the app already has the consent.
     */
    public Intent prepare(Context context) {
        return VpnService.prepare(context);
    }

    /**
     * Returns whether the start was handed to the engine; the state follows as OMVpnStatusEvent.
     */
    public boolean launchVpn() {
        try {
            VpnManager.getVpnApiInterface().launchVpn();
            return true;
        } catch (VpnApiException e) {
            Logger2.e(TAG, e.getMessage());
        } catch (VpnException e) {
            Logger2.e(TAG, "vpn not started: ", e.getMessage());
        }
        return false;
    }

    public void disconnectVpn() {
        try {
            VpnManager.getVpnApiInterface().disconnectVpn();
        } catch (VpnApiException e) {
            Logger2.e(TAG, e.getMessage());
        }
    }

    public boolean isVpnConnected() {
        try {
            return VpnManager.getVpnApiInterface().isConnected();
        } catch (VpnApiException e) {
            return false;
        }
    }

    /**
     * The engine's latest state, for example "CONNECTED"; null before any.
     */
    public String getDetailStatus() {
        try {
            return VpnManager.getVpnApiInterface().getDetailStatus();
        } catch (VpnApiException e) {
            return null;
        }
    }
}
