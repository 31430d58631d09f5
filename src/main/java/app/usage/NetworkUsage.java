package app.usage;

/**
 * Bytes counted on one type of network over a range of dates.
 */
public class NetworkUsage extends TrafficCounters {

    public NetworkUsage(long bytesTx, long bytesRx) {
        super(bytesTx, bytesRx);
    }
}
