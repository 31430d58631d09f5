package app.core.device;

/**
 * Reveals a password that another app passed obfuscated in a client provisioning request. The
 * obfuscation schemes are not known to this build, so no obfuscated password is accepted: both
 * forms give null, which ClientProvisioning answers as an invalid parameter.
 */
public class Deobfuscator {
    public static String unObfuscateData(String data) {
        return null;
    }

    public static String unObfuscateDatav2(String data) {
        return null;
    }
}
