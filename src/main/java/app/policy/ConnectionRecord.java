package app.policy;

/**
 * One recent connection as the usage screen lists it: the network's SSID and directory, whether
 * the user excluded it, and when it was made, as the text the list shows.
 */
public class ConnectionRecord {
    private final String ssid;
    private final String dirId;
    private final boolean exclusive;
    private final String timeStamp;

    public ConnectionRecord(String ssid, String dirId, boolean exclusive, String timeStamp) {
        this.ssid = ssid;
        this.dirId = dirId;
        this.exclusive = exclusive;
        this.timeStamp = timeStamp;
    }

    public String getSsid() {
        return ssid;
    }

    public String getDirId() {
        return dirId;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
