package app.core.network;

import com.fendaTro.OpenMobile.App;

import app.network.policy.SslPolicy;

import java.util.List;

/**
 * Holds the app's SslPolicy (the SSL error rules of the global policy file, by network) and
 * answers whether a login web view may go on past an SSL error on a network. The policy is loaded
 * on first use.
 */
public class SslPolicyManager {

    private static SslPolicyManager instance;

    private final SslPolicy sslPolicy;

    private SslPolicyManager() {
        sslPolicy = new SslPolicy();
        sslPolicy.initialize(App.getContext());
    }

    public static synchronized SslPolicyManager getInstance() {
        if (instance == null) {
            instance = new SslPolicyManager();
        }
        return instance;
    }

    /**
     * True when the policy tells to ignore this kind of error on the network, so the page goes on
     * loading; false (cancel) when it does not, or has no rule for it.
     */
    public boolean shouldProcessError(String ssid, SslPolicy.SslErrorType errorType) {
        List<SslPolicy.SslErrorEntry> entries = sslPolicy.getSslConfig(ssid);
        if (entries != null) {
            for (SslPolicy.SslErrorEntry entry : entries) {
                if (entry.getErrorType() == errorType) {
                    return entry.shouldIgnore();
                }
            }
        }
        return false;
    }
}
