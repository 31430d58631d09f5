package standin;

import android.content.Context;
import android.os.Looper;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper for the tests that run against the stand-in servers: forgets the app singletons of
 * an earlier test, points the service settings at a stand-in, packs zips, and waits for work that
 * runs on other threads while letting the main looper run.
 */
public final class AppState {
    private AppState() {
    }

    private static final String[][] SINGLETONS = {
            { "app.core.events.EventBus", "instance" },
            { "app.core.events.EventBus2", "instance" },
            { "app.policy.DirectoryManager", "instance" },
            { "app.policy.DirectoryManager", "updateInstance" },
            { "app.policy.ActivationState", "instance" },
            { "app.policy.ActiveProfileManager", "instance" },
            { "app.core.database.ProfileDatabase", "instance" },
            { "app.provision.ProvisionManager", "instance" },
            { "com.sollevel.cnc.CncMediator", "instance" },
            { "com.sollevel.cnc.config.ServiceConfigManager", "instance" },
            { "com.sollevel.cnc.storage.CncPrefs", "instance" },
            { "com.sollevel.cnc.storage.CncJobPrefs", "instance" },
            { "com.sollevel.entitlements.EntitlementEngine", "instance" },
            { "com.sollevel.entitlements.EntitlementDatabaseHolder", "instance" },
            { "com.sollevel.demeter.DemeterManager", "instance" },
            { "com.fendaTro.OpenMobile.net.vpn.VpnController", "instance" },
            { "com.fendaTro.OpenMobile.net.vpn.VpnManager", "currentType" },
    };

    /**
     * Clears the singletons (those that exist) and the CNC job table.
     */
    public static void reset() throws Exception {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                // not in this build
            }
        }
        try {
            Field jobs = Class.forName("com.sollevel.cnc.CncJobHandler").getDeclaredField("jobs");
            jobs.setAccessible(true);
            ((Map<?, ?>) jobs.get(null)).clear();
            Field initialized = Class.forName("com.sollevel.entitlements.EntitlementEngine").getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            // not in this build
        }
    }

    /**
     * Sets a URL of the service configuration, as the service-config job stores it
     * (e.g. "profile_finder_url").
     */
    public static void setServiceUrl(Context context, String key, String url) {
        context.getSharedPreferences("service_config_pref", 0).edit().putString(key, url).commit();
    }

    public static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i + 1 < namesAndContents.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndContents[i]));
            zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Runs the main looper until the condition holds; false after timeoutMs.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }
}
