/*
 * Uses the same keys as OfflineDataFileMap, but its values leave out the ".db3.zip" extension.
 */
package app.device;

import java.util.HashMap;

final class OfflineDataRegionMap extends HashMap<String, String>  {

    OfflineDataRegionMap(){
        String offlineDataRgn;
        for (int i = 0; i < RegionConstants.Region.values().length; i++) {
            // For a suffix "x" this gives "offlineDataRgn2-x".
            offlineDataRgn = "offlineDataRgn2-"+ RegionConstants.regionSuffixes.get(RegionConstants.Region.values()[i].name())+"";
            this.put(RegionConstants.Region.values()[i].name() , offlineDataRgn);
        }
    }
}
