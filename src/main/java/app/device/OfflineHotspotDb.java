package app.device;

import java.util.Map;

/**
 * The offline hotspot databases of older clients, one A and one B file per region, so an upgrade
 * can remove them.
 */
public final class OfflineHotspotDb {

    public enum OfflineLocale {
        AFRICA,
        AMERICAS,
        ASIA,
        AUSTRALIA,
        EUROPE
    }

    public static final Map<String, String> dbNamesA = new RegionPlaceholderMap();
    public static final Map<String, String> dbNamesB = new RegionPlaceholderMapB();

    private OfflineHotspotDb() {
    }
}
