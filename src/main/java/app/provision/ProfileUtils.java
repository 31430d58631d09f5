package app.provision;

import android.content.Context;
import android.content.res.AssetManager;

import app.device.FileDirectory;
import app.device.Logger2;
import app.device.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The profile bundle the app ships in its assets ("profile/": Profile.xml, the engine
 * configuration and the directories): whether there is one, packed into a zip in the app's cache,
 * and that zip extracted into the profile update folder for ProvisionManager to load. Also the
 * config files it ships for its "bundle" folder (assets "bundle/").
 */
public class ProfileUtils {
    private static final String TAG = "SMC.ProfileUtils";
    private static final String BUNDLE_ASSETS = "profile";
    private static final String BUNDLE_ZIP = "Profile.zip";
    private static final String APP_BUNDLE = "bundle";

    private static String[] listBundle(Context context) {
        try {
            String[] names = context.getAssets().list(BUNDLE_ASSETS);
            return names == null ? new String[0] : names;
        } catch (IOException e) {
            Logger2.e(TAG, "cannot list the profile bundle: " + e.getMessage());
            return new String[0];
        }
    }

    private static File getBundleZip(Context context) {
        return new File(context.getCacheDir(), BUNDLE_ZIP);
    }

    /**
     * True when the assets hold a profile bundle with at least one file.
     */
    public static boolean isNonEmptyProfilePresent(Context context) {
        return listBundle(context).length > 0;
    }

    /**
     * Packs the bundle's files into the cache's Profile.zip; false when there is no bundle or it
     * cannot be written.
     */
    public static boolean createProfileZip(Context context) {
        String[] names = listBundle(context);
        if (names.length == 0) {
            return false;
        }
        AssetManager assets = context.getAssets();
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(getBundleZip(context)));
            byte[] buffer = new byte[8192];
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                InputStream in = assets.open(BUNDLE_ASSETS + "/" + name);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Logger2.e(TAG, "cannot pack the profile bundle: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger2.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Copies the files of the assets' "bundle/" folder (partnerconfig/, ...) that the app's
     * "bundle" folder (DirectoryManager's ConfigType.Bundle) lacks into it.
     */
    public static void extractAppBundle(Context context) {
        File bundleDir = context.getDir(APP_BUNDLE, Context.MODE_PRIVATE);
        try {
            for (String name : context.getAssets().list(APP_BUNDLE)) {
                copyMissing(context.getAssets(), APP_BUNDLE + "/" + name, new File(bundleDir, name));
            }
        } catch (IOException e) {
            Logger2.e(TAG, "cannot list the app bundle: " + e.getMessage());
        }
    }

    /**
     * Copies the asset, or the files of the asset folder, that the target lacks.
     */
    private static void copyMissing(AssetManager assets, String path, File target) throws IOException {
        String[] names = assets.list(path);
        if (names != null && names.length > 0) {
            for (String name : names) {
                copyMissing(assets, path + "/" + name, new File(target, name));
            }
        } else if (!target.exists()) {
            target.getParentFile().mkdirs();
            new FileDirectory(target.getPath()).copyFrom(assets.open(path));
        }
    }

    /**
     * Extracts the Profile.zip that createProfileZip made into the profile update folder, then
     * deletes it.
     */
    public static boolean extractProfileZip(Context context) {
        File zip = getBundleZip(context);
        if (!zip.exists()) {
            return false;
        }
        boolean extracted = ZipUtils.unzip(zip.getPath(), ProvisionManager.getProfileUpdateDir().getPath());
        zip.delete();
        return extracted;
    }
}
