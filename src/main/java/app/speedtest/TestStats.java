package app.speedtest;

import app.device.Logger2;
import app.device.StringUtils;

import java.net.URL;
import java.util.concurrent.TimeUnit;

/***
 * Contains the stats gathered and quality information for
 * a speedtest (either download + upload, or latency only.)
 */
public class TestStats extends ConnectionQuality implements Comparable<TestStats> {

  /**
   * Ordered from lowest to highest. Stats start at FAIR.
   */
  public enum Quality {
    FAIR, GOOD, VERY_GOOD, EXCELLENT
  }

  private static String logTag = "SMCSpeedTestStats";

  /**
   * Sorts by average round-trip time with the lowest first. Distinct stats with equal rttAvg
   * compare as 0.
   */
  @Override
  public int compareTo(TestStats obj) {
    if (this.equals(obj)) {
      return 0;
    }
    if (rttAvg < obj.rttAvg) {
      return -1;
    }
    if (rttAvg > obj.rttAvg) {
      return 1;
    }
    return 0;
  }

  protected double downloadBytesPerSecond = 0;
  protected int downloadProgress = 0;
  protected double averageDownloadBytesPerSecond = 0.0;


  public double getAverageDownloadRate() {
    // We measure it as bytes per second in here, but conventionally
    // people use bits per second. So we switch here.
    return averageDownloadBytesPerSecond * 8;
  }

  public double getAverageUploadRate() {
    // We measure it as bytes per second in here, but conventionally
    // people use bits per second. So we switch here.
    return averageUploadBytesPerSecond * 8;
  }

  public long getDownloadDataBytes() {
    return downloadDataBytes;
  }

  public int getDownloadProgress() {
    return downloadProgress;
  }

  /**
   * The live rate from progress reports, in bits per second. getAverageDownloadRate gives the
   * final figure.
   */
  public double getDownloadRate() {
    return downloadBytesPerSecond * 8;
  }

  /**
   * Stored in nanoseconds and returned in milliseconds.
   */
  public long getDownloadTimeTaken() {
    return TimeUnit.NANOSECONDS.toMillis(downloadTimeNanos);
  }

  /**
   * The latency of the test: the average round trip, in ms.
   */
  public float getLatency() {
    return rttAvg;
  }

  /**
   * The round trip of the latest latency probe while the latency test runs, in ms.
   */
  public float getLatencyUpdate() {
    return currentLatency;
  }

  public URL getLatencyServer() {
    return latencyServer;
  }

  @Override
  public String getState() {
    return state;
  }

  public long getStartTime() {
    return startTimeMillis;
  }

  public long getUploadDataBytes() {
    return uploadDataBytes;
  }

  public int getUploadProgress() {
    return uploadProgress;
  }

  public double getUploadRate() {
    return uploadBytesPerSecond * 8;
  }

  public long getUploadTimeTaken() {
    return TimeUnit.NANOSECONDS.toMillis(uploadTimeNanos);
  }

  @Override
  public String toString() {

    String stats = "";
    try {
      // Rates and data counts are printed in bits, i.e. the stored values times 8.
      stats =
          "--- " + (this.latencyServer != null ? StringUtils.null2Empty(latencyServer.getHost()) : "") +
              " statistics --- " + Integer.toString(this.packetsTransmitted) +
              " packets transmitted, " + Integer.toString(packetsReceived) + " packets received, " +
              Integer.toString(this.packetLossPercent) + "% packet loss, time " +
              Integer.toString(this.rttTimeMs) + "ms " +
              "round-trip Time(RTT): min/avg/max " + Float.toString(this.rttMin) + "/" +
              Float.toString(this.rttAvg)
              + "/" + Float.toString(this.rttMax) +
              " download/upload rate: " + Double.toString(this.averageDownloadBytesPerSecond * 8) +
              "/" + Double.toString(this.averageUploadBytesPerSecond * 8) +
              " download/upload data" + Long.toString(this.downloadDataBytes * 8) + "/" + Long
              .toString(this.uploadDataBytes * 8);
    } catch (Exception e) {
      Logger2.e(logTag, "Exception: ", e.getMessage());
    }

    return stats;
  }

  /**
   * newState is the initial state string passed to ConnectionQuality.
   */
  TestStats(String newState) {
    super(newState);

    averageDownloadBytesPerSecond = 0.0;
    averageUploadBytesPerSecond = 0.0;
    downloadBytesPerSecond = 0.0;
    uploadBytesPerSecond = 0.0;
    uploadProgress = 0;
    downloadProgress = 0;
    downloadDataBytes = 0;
    downloadTimeNanos = 0;
    uploadDataBytes = 0;
    uploadTimeNanos = 0;
  }

  // Server address
  protected URL uploadServer;

  // Client Side parameters
  protected int uploadProgress = 0;
  protected double uploadBytesPerSecond = 0;
  protected double averageUploadBytesPerSecond = 0.0;
  protected long downloadDataBytes = 0;
  // Just used to carry back in progress byte-counts
  protected long downloadBytesSoFar = 0;
  protected long downloadTimeNanos = 0;
  // Just used to carry back in progress time-counts
  protected long downloadTimeSoFar = 0;
  protected long uploadDataBytes = 0;
  protected long uploadTimeNanos = 0;
  // When the test started (ms since the epoch)
  protected long startTimeMillis = 0;
  // The round trip of the latest latency probe, in ms
  protected float currentLatency = 0;
  /**
   * Stays FAIR unless the full test reaches upload completion and the rater sets it.
   */
  protected Quality quality = Quality.FAIR;
}
