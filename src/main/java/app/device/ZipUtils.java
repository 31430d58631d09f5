package app.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives: unzip extracts one into a folder, zip packs files and folders into one. Errors
 * are logged and give false.
 */
public class ZipUtils {
    private static final String TAG = "OM.ZipUtils";

    /**
     * Extracts every entry into destDir (made when missing), keeping the entries' folders and
     * replacing files of the same name.
     */
    public static boolean unzip(String zipFile, String destDir) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                String destPath = new File(destDir).getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
                    throw new IOException("entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            Logger2.e(TAG, "unzip " + zipFile + " failed: " + e.getMessage());
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Packs the given files and folders (a folder with all it holds, under its own name) into
     * zipFile. Null or missing paths are skipped, and so are files whose name ends with one of
     * excludedEndings or, without its extension, equals one of excludedNames.
     */
    public static boolean zip(String[] paths, String zipFile, String[] excludedEndings, String[] excludedNames) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            for (String path : paths) {
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (file.exists()) {
                    add(out, file, file.getName(), excludedEndings, excludedNames);
                }
            }
            return true;
        } catch (IOException e) {
            Logger2.e(TAG, "zip " + zipFile + " failed: " + e.getMessage());
            return false;
        } finally {
            close(out);
        }
    }

    private static void add(ZipOutputStream out, File file, String entryName, String[] excludedEndings,
            String[] excludedNames) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, entryName + "/" + child.getName(), excludedEndings, excludedNames);
                }
            }
            return;
        }
        if (isExcluded(file.getName(), excludedEndings, excludedNames)) {
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    private static boolean isExcluded(String name, String[] excludedEndings, String[] excludedNames) {
        if (excludedEndings != null) {
            for (String ending : excludedEndings) {
                if (name.endsWith(ending)) {
                    return true;
                }
            }
        }
        if (excludedNames != null) {
            int dot = name.lastIndexOf('.');
            String baseName = dot > 0 ? name.substring(0, dot) : name;
            for (String excluded : excludedNames) {
                if (baseName.equals(excluded)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger2.e(TAG, e.getMessage());
            }
        }
    }
}
