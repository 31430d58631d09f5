package app.device;

import java.util.HashMap;
import java.util.Map;

/**
 * The regions of the offline hotspot data: each region's suffix in the data file names
 * ("offlineDataRgn2-<suffix>") and its display name.
 */
public final class RegionConstants {

    public enum Region {
        AFRICA,
        AMERICAS,
        ASIA,
        AUSTRALIA,
        EUROPE
    }

    public static final Map<String, String> regionSuffixes = new HashMap<String, String>();
    public static final Map<String, String> regionNames = new HashMap<String, String>();

    static {
        regionSuffixes.put(Region.AFRICA.name(), "af");
        regionSuffixes.put(Region.AMERICAS.name(), "am");
        regionSuffixes.put(Region.ASIA.name(), "as");
        regionSuffixes.put(Region.AUSTRALIA.name(), "au");
        regionSuffixes.put(Region.EUROPE.name(), "eu");

        regionNames.put(Region.AFRICA.name(), "Africa");
        regionNames.put(Region.AMERICAS.name(), "Americas");
        regionNames.put(Region.ASIA.name(), "Asia");
        regionNames.put(Region.AUSTRALIA.name(), "Australia");
        regionNames.put(Region.EUROPE.name(), "Europe");
    }

    private RegionConstants() {
    }
}
