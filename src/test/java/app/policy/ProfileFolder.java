package app.policy;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: writes profile files into the app's private folders and forgets the singletons
 * that hold a previous test's Context.
 */
public final class ProfileFolder {
    private ProfileFolder() {
    }

    public static void resetSingletons() throws Exception {
        reset(DirectoryManager.class, "instance");
        reset(DirectoryManager.class, "updateInstance");
        reset(ActivationState.class, "instance");
        reset(ActiveProfileManager.class, "instance");
        reset(Class.forName("app.core.database.ProfileDatabase"), "instance");
        reset(Class.forName("app.network.policy.SessionLimitController"), "instance");
    }

    private static void reset(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Writes a file into the named private folder ("Profile", "Profile_update", ...); name may
     * hold subfolders.
     */
    public static File write(Context context, String folder, String name, String content) throws IOException {
        File file = new File(context.getDir(folder, Context.MODE_PRIVATE), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return file;
    }
}
