package app.themis;

import app.device.DeviceUtils;

/**
 * Helpers around the networks Themis identified rather than a directory: their directory id is
 * "THEMIS_" followed by the network's authentication method (e.g. "THEMIS_GIS"), so that their
 * icon and login follow that method.
 */
public class ThemisUtils {
    private static final String THEMIS_DIRECTORY_PREFIX = "THEMIS_";

    public static boolean isThemisAuthDirectoryId(String directoryId) {
        return directoryId != null && directoryId.startsWith(THEMIS_DIRECTORY_PREFIX);
    }

    /**
     * @return the authentication method of a Themis directory id, or "" for any other id
     */
    public static String getAuthMethodFromThemisDirId(String directoryId) {
        return isThemisAuthDirectoryId(directoryId) ? directoryId.substring(THEMIS_DIRECTORY_PREFIX.length()) : "";
    }

    public static int getAndroidSdkVersion() {
        return DeviceUtils.getAndroidSdkVersion();
    }
}
