package app.usage;

import android.net.TrafficStats;

import java.io.Serializable;

/**
 * Byte counters of the device: sent (Tx) and received (Rx). updateFromOs reads the system's
 * totals since boot.
 */
public class TrafficCounters implements Serializable {

    protected long bytesTx;
    protected long bytesRx;

    public TrafficCounters() {
    }

    public TrafficCounters(long bytesTx, long bytesRx) {
        this.bytesTx = bytesTx;
        this.bytesRx = bytesRx;
    }

    /**
     * Reads the device totals; counters the system does not support stay unchanged.
     */
    public void updateFromOs() {
        long tx = TrafficStats.getTotalTxBytes();
        long rx = TrafficStats.getTotalRxBytes();
        if (tx != TrafficStats.UNSUPPORTED) {
            bytesTx = tx;
        }
        if (rx != TrafficStats.UNSUPPORTED) {
            bytesRx = rx;
        }
    }

    public long getBytesTx() {
        return bytesTx;
    }

    public long getBytesRx() {
        return bytesRx;
    }

    public long getTotalBytes() {
        return bytesTx + bytesRx;
    }
}
