package core.client.util;

/**
 * Signal strength limits of the networks screen.
 */
public class SignalThresholds {

    /**
     * dBm at or below which a failed address request is put down to the weak signal.
     */
    private static final int minSignalLevel = -85;

    public static int getMinSignalLevel() {
        return minSignalLevel;
    }
}
