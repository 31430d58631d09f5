package app.speedtest;

/***
 * LatencyProgressTask updates the stats and send as notification to the listener.
 */
class LatencyProgressTask implements Runnable {
  /**
   * Runs on the main thread. The latencyDone check keeps a late update from overwriting
   * LATENCY_TEST_COMPLETED.
   */
  final SpeedTest.TestRunner owner;
  final float latencyValue;

  LatencyProgressTask(SpeedTest.TestRunner speedTestRunner, float latency) {
    owner = speedTestRunner;
    latencyValue = latency;
  }

  @Override
  public void run() {
    // Skip progress updates once the latency test has completed.
    if (!owner.latencyDone) {
      owner.stats.state = "com.fendaTro.OpenMobile.LATENCY_UPDATE";
      owner.stats.currentLatency = latencyValue;
      owner.listener.onNotify(owner.stats);
    }
  }
}
