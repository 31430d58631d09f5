package app.themis.probe;

/**
 * The wait before the next probe is started. Recovery probes wait less than authentication probes,
 * and each probe scheduled while the connection stays idle waits twice as long as the one before
 * (at most 16 times the first wait); resetState starts again from the first wait.
 */
class ProbeScheduler {
    static final long RECOVERY_PROBE_DELAY_MS = 10000L;
    static final long PROBE_DELAY_MS = 60000L;
    private static final int MAX_DOUBLINGS = 4;

    private static int scheduled = 0;

    static synchronized long getProbeDelay(boolean recoveryProbe) {
        long delay = (recoveryProbe ? RECOVERY_PROBE_DELAY_MS : PROBE_DELAY_MS) << Math.min(scheduled, MAX_DOUBLINGS);
        scheduled++;
        return delay;
    }

    static synchronized void resetState() {
        scheduled = 0;
    }
}
