/*
 * Maps five named Region constants to one shared string value.
 */
package app.device;

import java.util.HashMap;

final class RegionPlaceholderMap extends HashMap<String, String> {

    RegionPlaceholderMap(){
        String placeholder = "";

        // The keys are listed one by one rather than taken from values(), so any other Region
        // constant gets no entry.
        this.put(RegionConstants.Region.AFRICA.name() , placeholder);
        this.put(RegionConstants.Region.AMERICAS.name() , placeholder);
        this.put(RegionConstants.Region.ASIA.name() , placeholder);
        this.put(RegionConstants.Region.AUSTRALIA.name() , placeholder);
        this.put(RegionConstants.Region.EUROPE.name() , placeholder);
    }

}
