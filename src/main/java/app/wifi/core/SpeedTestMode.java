package app.wifi.core;

/**
 * What a speed test measures: latency only, or latency, download and upload with the mini or the
 * full test parameters.
 */
public enum SpeedTestMode {
    LATENCY_ONLY, MINI_TEST, FULL_TEST
}
