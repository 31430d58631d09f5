/*
 * Maps the same five Region constants as RegionPlaceholderMap to one shared string value.
 */
package app.device;

import java.util.HashMap;

final class RegionPlaceholderMapB extends HashMap<String, String> {

    RegionPlaceholderMapB(){
        String emptyString = "";

        // Listed by hand, so a Region constant outside these five has no key.
        this.put(RegionConstants.Region.AFRICA.name() , emptyString);
        this.put(RegionConstants.Region.AMERICAS.name() , emptyString);
        this.put(RegionConstants.Region.ASIA.name() , emptyString);
        this.put(RegionConstants.Region.AUSTRALIA.name() , emptyString);
        this.put(RegionConstants.Region.EUROPE.name() , emptyString);
    }

}
