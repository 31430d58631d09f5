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
    public final ArrayList<String> bssids = new ArrayList<String>();
    public final List<ThemisNetworkResponse> networkResponses;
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
        if (bssids != null) {
            this.bssids.addAll(bssids);
        }
        this.networkResponses = networkResponses != null ? networkResponses : new ArrayList<ThemisNetworkResponse>();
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
        return new ApResponse(ssid, bssids, new ArrayList<ThemisNetworkResponse>(networkResponses), source, expiryTime,
                probeAuthEntry, recoveryProbe);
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
}
