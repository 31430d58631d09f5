package app.policy;

import app.core.database.ProfileDatabase;

/**
 * The background part of an SDK upgrade: reloads the installed configuration and lets the
 * profile database bring its records up to the current schema.
 */
class MigrationTask implements Runnable
{
    MigrationTask(DataMigrationManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        DirectoryManager.getInstance(manager.context).loadConfig(false, false);
        ProfileDatabase.getInstance(manager.context).checkDbUpgrade();
    }

    final DataMigrationManager manager;
}
