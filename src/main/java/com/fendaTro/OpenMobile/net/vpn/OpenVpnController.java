package com.fendaTro.OpenMobile.net.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import app.device.Logger2;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.policy.VpnConfig;
import app.policy.VpnHost;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * VpnApi over the OpenVPN engine. initialize binds to the OpenVPNService and listens for its
 * state broadcasts (VpnStatusReceiver keeps the latest status and detail status here and
 * broadcasts them as OMVpnStatusEvent). launchVpn builds the OpenVPN configuration from the
 * profile's VPN config for the gateway the user picked (or the default one), stores it in the
 * engine as the app's profile and starts the service with it.
 */
public class OpenVpnController implements VpnApi {
    static final String logTag = "OM.OpenVpnController";

    /**
     * The name the app's VPN profile is stored under in the engine.
     */
    static final String PROFILE_NAME = "ipass_ovpn_profile";

    private static final String GCA_PACKAGE = "de.telekom.gca";

    volatile String status;
    volatile String detailStatus;
    volatile OpenVPNService vpnService;

    private Context context;
    private VpnServiceConnection serviceConnection;
    private VpnStatusReceiver statusReceiver;
    private VpnLogger vpnLogger;

    /**
     * True for the app's GCA product flavor, whose package is de.telekom.gca.
     */
    public static boolean isGCAProductFlavor(Context context) {
        return GCA_PACKAGE.equals(context.getPackageName());
    }

    @Override
    public synchronized boolean initialize(Context context) {
        if (this.context != null) {
            return true;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        statusReceiver = new VpnStatusReceiver(this);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(statusReceiver,
                new IntentFilter(OpenVPNService.ACTION_VPN_STATUS));
        vpnLogger = new VpnLogger();
        vpnLogger.init(this.context);
        serviceConnection = new VpnServiceConnection(this);
        boolean bound = this.context.bindService(new Intent(this.context, OpenVPNService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        Logger2.i(logTag, "initialized, bound to openvpn service: ", bound);
        return bound;
    }

    @Override
    public synchronized void launchVpn() throws VpnException {
        if (context == null) {
            throw new VpnException("not initialized");
        }
        VpnConfig vpnConfig = DirectoryManager.getInstance(context).getVpnConfig();
        if (vpnConfig == null || !vpnConfig.isFeatureEnabled()) {
            throw new VpnException("no vpn in the profile");
        }
        String host = ActiveProfileManager.getInstance(context).getVpnHostName();
        if (host == null) {
            VpnHost gateway = vpnConfig.getDefaultGateway();
            if (gateway == null) {
                throw new VpnException("no vpn gateway");
            }
            host = gateway.getHostName();
        }

        OpenVpnConfig.OpenVpnConfigBuilder builder = new OpenVpnConfig.OpenVpnConfigBuilder(host)
                .inlineCertificateAuthority(vpnConfig.getCertificateAuthority())
                .inlineCertificate(vpnConfig.getCertificate())
                .inlinePrivateKey(vpnConfig.getPrivateKey());
        if (vpnConfig.getDomain() != null) {
            builder.setEnv(vpnConfig.getDomain());
        }

        // One profile of the app's in the engine: the previous one is replaced.
        ProfileManager profileManager = ProfileManager.getInstance(context);
        VpnProfile previous = profileManager.getProfileByName(PROFILE_NAME);
        if (previous != null) {
            profileManager.removeProfile(context, previous);
        }
        VpnProfile profile = new VpnProfile(PROFILE_NAME, builder.build().getConfig());
        profileManager.addProfile(profile);

        Logger2.i(logTag, "starting vpn to ", host);
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUIDString());
        if (context.startService(intent) == null) {
            throw new VpnException("openvpn service not found");
        }
    }

    @Override
    public void disconnectVpn() {
        OpenVPNService service = vpnService;
        if (service != null) {
            Logger2.i(logTag, "stopping vpn");
            service.stopVPN();
        }
    }

    @Override
    public boolean isConnected() {
        return "LEVEL_CONNECTED".equals(status);
    }

    @Override
    public boolean isConnecting() {
        String level = status;
        return "LEVEL_START".equals(level) || (level != null && level.startsWith("LEVEL_CONNECTING"));
    }

    @Override
    public String getDetailStatus() {
        return detailStatus;
    }

    /**
     * Disconnects, then unbinds and stops listening; initialize may be called again afterwards.
     */
    @Override
    public synchronized void uninitialize() {
        if (context == null) {
            return;
        }
        disconnectVpn();
        context.unbindService(serviceConnection);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(statusReceiver);
        vpnService = null;
        context = null;
        Logger2.i(logTag, "uninitialized");
    }
}
