package com.fendaTro.OpenMobile.net.vpn;

import app.device.net.TaskCallback;
import app.device.Logger2;

/**
 * Generates a unique VpnApi for the current VPN type.
 */
public class VpnManager {
    private static String TAG = "OM.VpnManager";

    /**
     * Process-wide state: one shared VpnApi for the current type.
     */
    private static TaskCallback currentType;
    private static VpnApi vpnApi;
    private static VpnApiFactory factory = new VpnApiFactory();

    /**
     * Static method for creating a VpnApi for the specified VPN type.
     * For consistency, createVpnApiInstance should always be declared before the vpn api is used.
     *
     * @param vpnType The VPN type
     */
    public static void createVpnApiInstance(TaskCallback vpnType) {
        // Repeating the same type keeps the existing instance. The first call with null matches
        // the initial null and does nothing.
        if (currentType != vpnType) {
            currentType = vpnType;
            Logger2.i(TAG, "createVpnApiInstance:", vpnType);
            // For an unsupported type this stores null, and getVpnApiInterface then throws. That
            // type is still recorded, so calling again with it does not retry.
            vpnApi = factory.createVpnApiInstance(vpnType);
        }
    }

    /**
     * Returns the reference to the singleton VPN API interface for the current VPN type.
     *
     * @return VPN API Interface
     */
    public static VpnApi getVpnApiInterface() throws VpnApiException {
        // Fails until a supported type has been passed to createVpnApiInstance.
        if (vpnApi == null) {
            throw new VpnApiException("createVpnApiInstance must be called first");
        }

        return vpnApi;
    }

    private static class VpnApiFactory {

        /**
         * Private method for creating a VpnApi.
         *
         * @param vpnType  The VPN type
         *
         * @return VpnApi
         */
        public VpnApi createVpnApiInstance(TaskCallback vpnType) {
            VpnApi vpnApi = null;

            switch (vpnType) {
                case OPENVPN:
                    Logger2.i(TAG, "creating openvpn api instance");
                    vpnApi = new OpenVpnController();
                    break;
                default:
                    Logger2.e(TAG, "unknown type:", vpnType);
            }

            return vpnApi;
        }
    }
}
