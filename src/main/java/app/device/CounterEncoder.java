package app.device;

/**
 * Encodes a counter as a fixed-width, upper-case base-36 string, for use inside session ids.
 */
public final class CounterEncoder {

    private CounterEncoder() {
    }

    /**
     * The counter wraps at 36^width, so the result always has exactly width characters, left
     * padded with '0'. For example 37 with width 3 gives "011".
     */
    public static String getEncodedCounter(long counter, int width) {
        long modulus = 1;
        for (int i = 0; i < width; i++) {
            modulus *= 36;
        }
        long value = counter % modulus;
        if (value < 0) {
            value += modulus;
        }
        StringBuilder sb = new StringBuilder(Long.toString(value, 36).toUpperCase());
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
