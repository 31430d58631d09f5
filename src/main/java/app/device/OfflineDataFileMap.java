/*
 * Maps every Region constant's name to an archive file name made of a shared prefix, that region's
 * suffix and ".db3.zip".
 */
package app.device;

import java.util.HashMap;

final class OfflineDataFileMap extends HashMap<String, String> {

    OfflineDataFileMap(){
        String offlineDataFile;
        for (int i = 0; i < RegionConstants.Region.values().length; i++) {
            // For a suffix "x" this gives "offlineDataRgn2-x.db3.zip".
            offlineDataFile = "offlineDataRgn2-"+RegionConstants.regionSuffixes.get(RegionConstants.Region.values()[i].name())+".db3.zip";
            this.put(RegionConstants.Region.values()[i].name() , offlineDataFile);
        }

    }
}
