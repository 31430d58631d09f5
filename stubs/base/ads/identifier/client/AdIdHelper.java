/*
 * Stand-in for the advertising-id client library, which cannot be had here. There is no
 * advertising-id service on this machine, so the stand-in reports none: getAdvertisingIdInfo
 * returns null, as the real client does when the service is missing.
 */
package base.ads.identifier.client;

public class AdIdHelper {
    private final ContextProvider contextProvider;

    private AdIdHelper(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static AdIdHelper getInstance(ContextProvider contextProvider) {
        return new AdIdHelper(contextProvider);
    }

    /**
     * @param maxAgeMs how old a cached answer may be
     * @return null: no advertising id is available
     */
    public AdInfo getAdvertisingIdInfo(long maxAgeMs) {
        return null;
    }

    public static class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
