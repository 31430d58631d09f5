package app.core.device;

/**
 * Number parsing for configuration values.
 */
public class ParseUtils {

    /**
     * The decimal value of the text, surrounding blanks ignored; 0 for null or text that is not
     * an int.
     */
    public static int getInteger(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
