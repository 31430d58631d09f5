package app.usage;

/**
 * Bytes an app sent (Tx) and received (Rx), by date.
 */
public class AppUsageRecord {

    private final String date;
    private final String appName;
    private final String processName;
    private final int pid;
    private long bytesTx;
    private long bytesRx;

    public AppUsageRecord(String date, String appName, String processName, int pid, long bytesTx, long bytesRx) {
        this.date = date;
        this.appName = appName;
        this.processName = processName;
        this.pid = pid;
        this.bytesTx = bytesTx;
        this.bytesRx = bytesRx;
    }

    public String getAppName() {
        return appName;
    }

    public String getProcessName() {
        return processName;
    }

    public long getBytesTx() {
        return bytesTx;
    }

    public void setBytesTx(long bytesTx) {
        this.bytesTx = bytesTx;
    }

    public long getBytesRx() {
        return bytesRx;
    }

    public void setBytesRx(long bytesRx) {
        this.bytesRx = bytesRx;
    }

    public long getTotalBytes() {
        return bytesTx + bytesRx;
    }
}
