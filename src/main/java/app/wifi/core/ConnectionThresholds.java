/*
 * Immutable holder of four integer limits (latency, packet loss, download speed and upload speed),
 * all fixed at construction.
 */
package app.wifi.core;

public class ConnectionThresholds {

    private final int latencyThreshold;
    private final int packetLoss;
    private final int downloadSpeedThreshold;
    private final int uploadSpeedThreshold;

    /**
     * Values are stored as given, with no range checks, and no units are defined here.
     */
    public ConnectionThresholds(int latencyThreshold, int packetLoss, int downloadSpeedThreshold, int uploadSpeedThreshold) {
        super();
        this.latencyThreshold = latencyThreshold;
        this.packetLoss = packetLoss;
        this.downloadSpeedThreshold = downloadSpeedThreshold;
        this.uploadSpeedThreshold = uploadSpeedThreshold;
    }

    public int getDownloadSpeedThreshold() {
        return downloadSpeedThreshold;
    }

    public int getLatencyThreshold() {
        return latencyThreshold;
    }

    public int getUploadSpeedThreshold() {
        return uploadSpeedThreshold;
    }

    @Override
    public String toString() {
        // Each field is rendered with Integer.toString; for example (100, 2, 500, 200) gives
        // "Latency:100, PacketLoss:2, DownloadSpeed:500, UploadSpeed:200".
        return "Latency:" + Integer.toString(latencyThreshold) + ", PacketLoss:" + Integer.toString(packetLoss) + ", DownloadSpeed:" + Integer.toString(downloadSpeedThreshold) + ", UploadSpeed:" + Integer.toString(uploadSpeedThreshold);
    }
}
