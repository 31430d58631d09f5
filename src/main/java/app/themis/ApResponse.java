package app.themis;

import java.util.ArrayList;
import java.util.List;

/**
 * The Themis server's answer for one access point: the predictions for the networks it offers and,
 * when the server wants the AP probed, the probe to run (a recovery probe comes before an
 * authentication probe). An answer is usable until its time to live has passed.
 */
public class ApResponse {

    /**
     * Where the answer came from.
     */
    public enum Source {
        DNS, REST, CACHE
    }

    /**
     * A probe the server asks for, with the authentication method to use ("open", ...).
     */
    public static class ProbeEntry {
        public final String authMethod;

        public ProbeEntry(String authMethod) {
            this.authMethod = authMethod;
        }
    }

    public final String ssid;
    /**
     * The key the AP was looked up by: its SSID.
     */
    public final String queryKey;
    public final ArrayList<String> bssids = new ArrayList<String>();
    public final ArrayList<ThemisNetworkResponse> networkResponses = new ArrayList<ThemisNetworkResponse>();
    /**
     * The names ("net") of the networks in the answer, in its order.
     */
    public final List<String> networkNames = new ArrayList<String>();
    private final Source source;
    private final long expiryTime;
    private final ProbeEntry probeAuthEntry;
    private final ProbeEntry recoveryProbe;

    /**
     * @param expiryTime absolute time in ms after which the answer is no longer used
     */
    public ApResponse(String ssid, List<String> bssids, List<ThemisNetworkResponse> networkResponses, Source source,
                      long expiryTime, ProbeEntry probeAuthEntry, ProbeEntry recoveryProbe) {
        this.ssid = ssid;
        this.queryKey = ssid;
        if (bssids != null) {
            this.bssids.addAll(bssids);
        }
        if (networkResponses != null) {
            this.networkResponses.addAll(networkResponses);
        }
        for (ThemisNetworkResponse network : this.networkResponses) {
            networkNames.add(network.network);
        }
        this.source = source;
        this.expiryTime = expiryTime;
        this.probeAuthEntry = probeAuthEntry;
        this.recoveryProbe = recoveryProbe;
    }

    public boolean canUse() {
        return System.currentTimeMillis() < expiryTime;
    }

    /**
     * A copy marked with the given source; the lists are copied, the entries shared.
     */
    public ApResponse clone(Source source) {
        return new ApResponse(ssid, bssids, networkResponses, source, expiryTime, probeAuthEntry, recoveryProbe);
    }

    public ProbeEntry getProbeAuthEntry() {
        return probeAuthEntry;
    }

    public ProbeEntry getRecoveryProbe() {
        return recoveryProbe;
    }

    public Source getSource() {
        return source;
    }

    public ArrayList<ThemisNetworkResponse> getThemisNetworksResponse() {
        return networkResponses;
    }
}
