package app.themis;

import java.util.ArrayList;
import java.util.List;

/**
 * One access point whose Themis status is asked for: its SSID, the BSSIDs seen for it and whether
 * it is open.
 */
public class ApRequest {
    public String ssid;
    public ArrayList<String> bssids = new ArrayList<String>();
    public boolean isOpen;

    public ApRequest(String ssid, List<String> bssids, boolean isOpen) {
        this.ssid = ssid;
        if (bssids != null) {
            this.bssids.addAll(bssids);
        }
        this.isOpen = isOpen;
    }

    /**
     * The BSSID list is copied, so the clone can be changed on its own.
     */
    @Override
    public ApRequest clone() {
        return new ApRequest(this.ssid, this.bssids, this.isOpen);
    }

    /**
     * "ssid:bssid|bssid,ssid:bssid" for the log; an empty list gives "".
     */
    public static String getLogString(List<ApRequest> requests) {
        StringBuilder log = new StringBuilder();
        for (ApRequest request : requests) {
            if (log.length() > 0) {
                log.append(',');
            }
            log.append(request.ssid).append(':');
            for (int i = 0; i < request.bssids.size(); i++) {
                if (i > 0) {
                    log.append('|');
                }
                log.append(request.bssids.get(i));
            }
        }
        return log.toString();
    }
}
