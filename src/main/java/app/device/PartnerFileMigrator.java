package app.device;

import app.callback.ProvisionCallback;
import app.policy.DirectoryManager;
import app.policy.DirectoryManager.ConfigSubtype;
import app.policy.DirectoryManager.ConfigType;

import java.io.File;

/**
 * Partner files shipped inside the omconfig archive ("partner*" entries of the OmConfig folder)
 * belong to the partner configuration: they are moved to the PartnerConfig folder of the same
 * configuration type, replacing older copies there.
 */
public class PartnerFileMigrator {
    public static void migratePartnerFiles(DirectoryManager directoryManager, ConfigType type, ProvisionCallback callback) {
        File omConfig = new File(directoryManager.makeConfigPath(type, ConfigSubtype.OmConfig, ""));
        File partnerConfig = new File(directoryManager.makeConfigPath(type, ConfigSubtype.PartnerConfig, ""));
        String[] names = omConfig.list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (!name.toLowerCase().startsWith("partner")) {
                continue;
            }
            if (!partnerConfig.exists()) {
                partnerConfig.mkdirs();
            }
            File target = new File(partnerConfig, name);
            if (target.exists()) {
                target.delete();
            }
            if (!new File(omConfig, name).renameTo(target)) {
                Logger2.e("SMC.PartnerFileMigrator", "failed to move " + name);
            }
        }
    }
}
