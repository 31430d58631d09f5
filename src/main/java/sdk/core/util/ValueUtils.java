package sdk.core.util;

/**
 * Reads numbers that were kept as text; text that is missing or not a number gives 0.
 */
public class ValueUtils {
    public static long getLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
