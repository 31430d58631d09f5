package app.device;

/**
 * Reads the obfuscated values of an activation link (its password with obfuscation=Y). The
 * obfuscation scheme is not part of this project, so no value can be read back: each method
 * returns null, which the activation screen treats as an invalid link parameter.
 */
public class ObfuscationUtil {

    private ObfuscationUtil() {
    }

    /**
     * @return null: the value cannot be read
     */
    public static String unObfuscateData(String data) {
        return null;
    }

    /**
     * Version 2 of the link format.
     *
     * @return null: the value cannot be read
     */
    public static String unObfuscateDatav2(String data) {
        return null;
    }
}
