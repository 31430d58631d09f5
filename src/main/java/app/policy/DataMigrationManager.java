/*
 * Brings stored app data up to the current SDK base version, 3, through a process-wide singleton
 * that keeps the first Context it receives. handleUpgrade reads the stored version and runs each
 * step whose threshold that version does not exceed. A store at version 0 gets every step, and one
 * at version 2 gets only the last two. The new version is written only after all steps succeed,
 * and only then may a MigrationTask start on a new thread. InrFileFilter selects the files that
 * the cleanup step removes.
 */
package app.policy;

import android.content.Context;

import java.io.File;

import app.core.AppResources;
import connection.ConnectionManager;
import app.device.FileDirectory;
import app.provision.ProvisionManager;
import com.sollevel.demeter.DemeterManager;
import com.sollevel.jsonlog.logger.JsonLogger;

public class DataMigrationManager
{

    /**
     * Private, so getInstance is the only way to create the shared instance.
     */
    private DataMigrationManager(Context context)
    {
        this.context = context;
    }

    private void deleteOldConfigFiles()
    {
        try
        {
            // Only the parent directory of this config path is used: the scan runs over the files
            // beside it, not over the config file itself.
            String configPath = DirectoryManager.getInstance(context).makeConfigPath(DirectoryManager.ConfigType.Bundle, DirectoryManager.ConfigSubtype.OmClientConfig, "omclientconfig");
            FileDirectory filedirectory = new FileDirectory((new File(configPath)).getParent());
            File afile[] = filedirectory.listFiles(new InrFileFilter(this));
            int i = afile.length;
            for(int j = 0; j < i; j++)
            {
                File file = afile[j];
                // A failed delete returns false and is passed over without logging, and the loop
                // goes on to the next file.
                if(file.delete())
                    JsonLogger.i("SMCDataMigration", new Object[] {
                        "deleted", file.getName()
                    });
            }

        }
        catch(Exception exception)
        {
            // Any exception ends the cleanup but is not rethrown, so handleUpgrade still goes on
            // to its later steps.
            JsonLogger.e("SMCDataMigration", new Object[] {
                "Exception:", exception.getMessage()
            });
        }
    }

    /**
     * Synchronized so two threads cannot both create an instance; a Context passed after the first
     * call is ignored.
     */
    public static synchronized DataMigrationManager getInstance(Context context)
    {
        if(instance == null)
            instance = new DataMigrationManager(context);
        return instance;
    }

    // Runs every migration step the stored SDK base version has not yet passed, then records version 3.
    public void handleUpgrade(boolean startMigrationTask)
    {
        try
        {
            int storedVersion = SdkStore.getInstance(context).getSDKBaseVersion();
            Object aobj[] = new Object[1];
            Object aobj1[] = new Object[2];
            aobj1[0] = Integer.valueOf(storedVersion);
            aobj1[1] = Integer.valueOf(3);
            aobj[0] = String.format("SDK base version : %s, Current version : %s", aobj1);
            JsonLogger.i("SMCDataMigration", aobj);
            // Only a store that has never recorded a version, and whose activated state reads 2,
            // has its DS registration flag cleared and registration run again.
            if(storedVersion == 0)
            {
                boolean activated;
                if(SdkStore.getInstance(context).getAppActivatedState() == 2)
                    activated = true;
                else
                    activated = false;
                if(activated)
                {
                    JsonLogger.i("SMCDataMigration", new Object[] {
                        "register DS"
                    });
                    DsPreferences.getInstance(context).setDsRegistered(false);
                    ConnectionManager.getInstance(context).registerDS();
                }
            }
            if(storedVersion <= 1)
                deleteOldConfigFiles();
            if(storedVersion <= 2)
            {
                JsonLogger.i("SMCDataMigration", new Object[] {
                    "Extracting FHIS2DB"
                });
                ProvisionManager.extractFHIS2DB(context, DirectoryManager.getInstance(context));
            }
            // Unlike the earlier steps, this one also matches a stored version of 3, so it repeats
            // on every call while the resource flag is true.
            if(storedVersion <= 3 && context.getResources().getBoolean(AppResources.disable_demeter))
            {
                JsonLogger.i("SMCDataMigration", new Object[] {
                    "Deleting demeter records"
                });
                DemeterManager.deleteDemeterRecords(context);
            }
            // Reached only if no step threw; otherwise the version stays as it was, and the next
            // call runs the same steps again.
            SdkStore.getInstance(context).setSDKBaseVersion(3);
            if(startMigrationTask)
                (new Thread(new MigrationTask(this))).start();
            JsonLogger.i("SMCDataMigration", new Object[] {
                "Exit SDK handleUpgrade "
            });
            return;
        }
        catch(Exception exception)
        {
            JsonLogger.e("SMCDataMigration", new Object[] {
                exception.getMessage()
            });
        }
    }

    private static DataMigrationManager instance;
    final Context context;
}
