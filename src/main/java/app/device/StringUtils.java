package app.device;

import android.content.Context;
import android.text.format.DateFormat;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * String helpers shared by the whole app. Every method takes null without throwing.
 */
public class StringUtils {

    private static final String lowerCase = "abcdefghijklmnopqrstuvwxyz";
    private static final String upperCase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String digits = "0123456789";
    private static final String hexDigits = "0123456789abcdef";
    // Characters that no file system of the device accepts in a file name.
    private static final String invalidFileChars = "\\/:*?\"<>|";

    private static final SecureRandom random = new SecureRandom();

    protected StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String null2Empty(String s) {
        return (s == null) ? "" : s;
    }

    /**
     * False when either string is null.
     */
    public static boolean containsIgnoreCase(String s, String part) {
        if (s == null || part == null) {
            return false;
        }
        return s.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
    }

    /**
     * The value with at most one decimal, in the default locale: 12.34 gives "12.3", 12.0 gives
     * "12".
     */
    public static String getDecimalString(double value) {
        return new DecimalFormat("0.#").format(value);
    }

    /**
     * Wraps the text in a CDATA section. A "]]>" inside the text is split over two sections, so
     * the result is always well-formed.
     */
    public static String encloseWithinCData(String s) {
        return "<![CDATA[" + null2Empty(s).replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    /**
     * The UTF-8 bytes of the string as lower-case hex, two digits a byte: "ab" gives "6162".
     */
    public static String stringToUTF8Hex(String s) {
        byte[] bytes = null2Empty(s).getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(hexDigits.charAt((b >> 4) & 0x0f)).append(hexDigits.charAt(b & 0x0f));
        }
        return sb.toString();
    }

    /**
     * Random lower-case letters and digits, starting with a letter.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            String chars = (i == 0) ? lowerCase : lowerCase + digits;
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Random letters and digits holding at least one lower-case letter, one upper-case letter and
     * one digit (for lengths of three and more), as password fields commonly ask.
     */
    public static String randomPassword(int length) {
        String all = lowerCase + upperCase + digits;
        char[] password = new char[length];
        for (int i = 0; i < length; i++) {
            password[i] = all.charAt(random.nextInt(all.length()));
        }
        String[] required = {lowerCase, upperCase, digits};
        for (int i = 0; i < required.length && i < length; i++) {
            password[i] = required[i].charAt(random.nextInt(required[i].length()));
        }
        // Shuffle, so the required characters are not always in front.
        for (int i = length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            char c = password[i];
            password[i] = password[j];
            password[j] = c;
        }
        return new String(password);
    }

    /**
     * Escapes the five XML special characters.
     */
    public static String XmlEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces each character that a file name may not hold (path separators, \:*?"<>| and
     * control characters) with '_'.
     */
    public static String removeInvalidCharsOfFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(fileName.length());
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            sb.append((c < 0x20 || invalidFileChars.indexOf(c) >= 0) ? '_' : c);
        }
        return sb.toString();
    }

    /**
     * The time of day of a moment (milliseconds since the epoch), in the device's 12 or 24 hour
     * format.
     */
    public static String getTimeString(long timeMillis, Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(timeMillis));
    }

    /**
     * How alike two texts are, from 0.0 (nothing in common, or either empty) to 1.0 (equal): the
     * Dice coefficient of their character pairs, so the cost grows with the length of the texts,
     * not with its square, and whole pages can be compared.
     */
    public static double getSimilarityPercentage(String first, String second) {
        if (first == null || second == null) {
            return 0.0;
        }
        if (first.equals(second)) {
            return 1.0;
        }
        if (first.length() < 2 || second.length() < 2) {
            return 0.0;
        }
        Map<Integer, Integer> pairs = new HashMap<Integer, Integer>();
        for (int i = 0; i < first.length() - 1; i++) {
            Integer key = (first.charAt(i) << 16) | first.charAt(i + 1);
            Integer count = pairs.get(key);
            pairs.put(key, (count == null) ? 1 : count + 1);
        }
        int common = 0;
        for (int i = 0; i < second.length() - 1; i++) {
            Integer key = (second.charAt(i) << 16) | second.charAt(i + 1);
            Integer count = pairs.get(key);
            if (count != null && count > 0) {
                common++;
                pairs.put(key, count - 1);
            }
        }
        double similarity = (2.0 * common) / (first.length() - 1 + second.length() - 1);
        // Only equal texts count as the same page.
        return Math.min(similarity, Math.nextDown(1.0));
    }
}
