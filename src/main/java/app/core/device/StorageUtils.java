package app.core.device;

import android.content.Context;

import java.io.File;

/**
 * Where the app may write files that the user and other apps can reach.
 */
public class StorageUtils {

    /**
     * The path of the app's files folder on external storage; null when no external storage is
     * mounted.
     */
    public static String getDefaultExternalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : null;
    }
}
