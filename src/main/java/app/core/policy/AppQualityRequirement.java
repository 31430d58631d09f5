package app.core.policy;

/**
 * What one kind of application needs of a connection. A field left UNSET is not required.
 */
public class AppQualityRequirement {
    public static final int UNSET = -1;

    private final ConnectionProfile.QualityType appType;
    private final int maxLatency;
    private final long minDownloadBytesPerSecond;
    private final long minUploadBytesPerSecond;
    private final int packetLossPercent;

    public AppQualityRequirement(ConnectionProfile.QualityType appType, int maxLatency, long minDownloadBytesPerSecond,
                                 long minUploadBytesPerSecond, int packetLossPercent) {
        this.appType = appType;
        this.maxLatency = maxLatency;
        this.minDownloadBytesPerSecond = minDownloadBytesPerSecond;
        this.minUploadBytesPerSecond = minUploadBytesPerSecond;
        this.packetLossPercent = packetLossPercent;
    }

    public ConnectionProfile.QualityType getAppType() {
        return appType;
    }

    /**
     * In ms.
     */
    public int getMaxLatency() {
        return maxLatency;
    }

    public long getMinDownloadBytesPerSecond() {
        return minDownloadBytesPerSecond;
    }

    public long getMinUploadBytesPerSecond() {
        return minUploadBytesPerSecond;
    }

    /**
     * The highest packet loss allowed, in percent.
     */
    public int getPacketLossPercent() {
        return packetLossPercent;
    }
}
