package app.speedtest;

import java.net.URL;

/**
 * Latency measurement of a connection: round-trip times in milliseconds and packet loss, with the
 * state string of the test that produced them.
 */
public class ConnectionQuality {

  protected String state;
  protected URL latencyServer;
  protected int packetsTransmitted = 0;
  protected int packetsReceived = 0;
  protected int packetLossPercent = 0;
  protected int rttTimeMs = 0;
  protected float rttMin = 0;
  protected float rttAvg = 0;
  protected float rttMax = 0;

  ConnectionQuality(String state) {
    this.state = state;
  }

  public float getAverageRttTime() {
    return rttAvg;
  }

  public int getPacketLossPercentage() {
    return packetLossPercent;
  }

  public String getState() {
    return state;
  }
}
