package app.wifi.core.autoconnect.vpn;

/**
 * Describes the VPN a session was started on: its server host, name, provider and where its
 * configuration came from.
 */
public class VpnInfo {

    /**
     * Where the VPN configuration came from: the provisioned profile or the user.
     */
    public enum VpnSource {
        PROFILE,
        USER
    }

    private final String host;
    private final String vpnName;
    private final String provider;
    private final VpnSource vpnSource;

    public VpnInfo(String host, String vpnName, String provider, VpnSource vpnSource) {
        this.host = host;
        this.vpnName = vpnName;
        this.provider = provider;
        this.vpnSource = vpnSource;
    }

    public String getHost() {
        return host;
    }

    public String getVpnName() {
        return vpnName;
    }

    public String getProvider() {
        return provider;
    }

    public VpnSource getVpnSource() {
        return vpnSource;
    }
}
