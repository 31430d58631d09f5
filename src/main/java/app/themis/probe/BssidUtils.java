package app.themis.probe;

import java.util.Collection;

/**
 * Comparisons of BSSID sets.
 */
class BssidUtils {

    /**
     * True when the two sets share a BSSID, compared without regard to case. A null set shares
     * none.
     */
    static boolean hasOverlap(Collection<String> first, Collection<String> second) {
        if (first == null || second == null) {
            return false;
        }
        for (String a : first) {
            for (String b : second) {
                if (a != null && a.equalsIgnoreCase(b)) {
                    return true;
                }
            }
        }
        return false;
    }
}
