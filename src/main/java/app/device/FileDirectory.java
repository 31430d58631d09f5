package app.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A File that deletes a directory with all it holds, and can be filled from another file.
 */
public class FileDirectory extends File {

    public FileDirectory(String path) {
        super(path);
    }

    /**
     * Writes the content of the given file to this one, replacing what it held.
     */
    public void copyFile(File from) throws IOException {
        copyFrom(new FileInputStream(from));
    }

    /**
     * Writes what the stream holds to this file, replacing what it held, and closes the stream.
     */
    public void copyFrom(InputStream in) throws IOException {
        try {
            OutputStream out = new FileOutputStream(this);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the file or, for a directory, its content and then the directory. False when
     * anything could not be deleted.
     */
    @Override
    public boolean delete() {
        boolean result = true;
        File[] children = listFiles();
        if (children != null) {
            for (File child : children) {
                result &= new FileDirectory(child.getPath()).delete();
            }
        }
        return super.delete() && result;
    }
}
