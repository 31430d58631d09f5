package app.device;

/**
 * Number parsing that does not throw.
 */
public class NumberUtils {

    /**
     * The number in the text (spaces around it ignored), or 0 when there is none.
     */
    public static float getFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    /**
     * The whole number in the text (spaces around it ignored), or 0 when there is none.
     */
    public static int getInteger(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
