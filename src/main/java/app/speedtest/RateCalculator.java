package app.speedtest;

/**
 * Transfer rates.
 */
class RateCalculator {

  /**
   * Bytes per second of bytes moved in nanos nanoseconds; 0 when no time passed.
   */
  static double calculate(long bytes, long nanos) {
    if (nanos <= 0) {
      return 0;
    }
    return bytes * 1000000000.0 / nanos;
  }
}
