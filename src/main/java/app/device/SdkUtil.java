package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Facts about the app and its SDK, its storage, and the masking of private values before they
 * are logged.
 */
public class SdkUtil {

    private static final String sdkVersion = "1.0.0";
    // Marks the part of a log line that holds private data.
    private static final String encDelimiter = "~~";
    private static final long bytesPerMB = 1024 * 1024;

    protected SdkUtil() {
    }

    public static String getSDKVersion() {
        return sdkVersion;
    }

    /**
     * The app's package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's label, as the launcher shows it.
     */
    public static String getProductName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app's version name; "" when the package cannot be read.
     */
    public static String getProductVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return StringUtils.null2Empty(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The API level the app targets.
     */
    public static int getTargetVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static long getFreeInternalMemoryInMB() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() / bytesPerMB;
    }

    public static long totalInternalMemoryInMB() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes() / bytesPerMB;
    }

    /**
     * subFolder (which may hold '/') under the app's private folder named folder. The returned
     * folder is not created; callers create it when they write.
     */
    public static File getSubDirectory(Context context, String folder, String subFolder) {
        return new File(context.getDir(folder, Context.MODE_PRIVATE), subFolder);
    }

    /**
     * Encloses a private value in the log delimiters, so the line can be told to hold it.
     */
    public static String addEncDelimiter(String s) {
        return encDelimiter + s + encDelimiter;
    }

    /**
     * The text masked for the log: all but the first and the last visibleChars characters become
     * '*' ("johnsmith" with 2 gives "jo*****th"). A text of 2 * visibleChars characters or fewer
     * is masked whole; null stays null.
     */
    public static String getLogFilteredString(String s, int visibleChars) {
        if (s == null) {
            return null;
        }
        int length = s.length();
        int visible = Math.max(visibleChars, 0);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            boolean shown = length > 2 * visible && (i < visible || i >= length - visible);
            sb.append(shown ? s.charAt(i) : '*');
        }
        return sb.toString();
    }

    /**
     * The user name masked as getLogFilteredString does, or unchanged when obfuscate is false.
     */
    public static String obfuscateUsername(String username, int visibleChars, boolean obfuscate, Context context) {
        return obfuscate ? getLogFilteredString(username, visibleChars) : username;
    }

    /**
     * The text with every occurrence of param masked as getLogFilteredString does, or unchanged
     * when obfuscate is false or param is empty.
     */
    public static String obfuscateParam(String s, String param, int visibleChars, boolean obfuscate) {
        if (!obfuscate || s == null || StringUtils.isNullOrEmpty(param)) {
            return s;
        }
        return s.replace(param, getLogFilteredString(param, visibleChars));
    }
}
