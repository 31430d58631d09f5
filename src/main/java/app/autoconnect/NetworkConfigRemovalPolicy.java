package app.autoconnect;

/**
 * Interface defining network configuration removal capabilities
 */
public interface NetworkConfigRemovalPolicy {
    /**
     * Decides, from the SSID and security pair, whether the saved configuration for that network
     * may be removed.
     */
    boolean canRemoveNetworkConfig(String ssid, String security);
}
