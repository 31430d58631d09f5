/*
 * Room migration from schema 1 to 2: renames amionHistory to amionHistoryTemp, recreates
 * amionHistory with NOT NULL timestamp, errorCode and ttl and timestamp as primary key, then has
 * the manager copy the rows that qualify and drop the temp table. Exceptions are logged and
 * swallowed, and Room's layout check then runs on the result.
 */
package com.sollevel.conn.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import app.device.Logger2;

class Migration1To2 extends Migration {

    final LoginHistoryManager manager;

    Migration1To2(LoginHistoryManager manager, int startVersion, int endVersion) {
        super(startVersion, endVersion);
        this.manager = manager;
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        try {
            Logger2.i("SMC.AmIOnDatabaseCreator", "Migration started from 1 to 2");
            // Renaming first keeps the old rows readable under the temp name while the new table
            // takes the original name.
            database.execSQL("ALTER TABLE amionHistory RENAME TO amionHistoryTemp");
            Logger2.i("SMC.AmIOnDatabaseCreator", "Rename table to amionHistoryTemp");
            // This layout must match createAllTables and the expected table in validateMigration,
            // or the check after migration throws.
            database.execSQL("CREATE TABLE amionHistory (" +
                    "'timestamp' INTEGER NOT NULL," +
                    "'clocHash' TEXT," +
                    "'klocHash' TEXT," +
                    "'authMethod' TEXT," +
                    "'ssid' TEXT," +
                    "'errorCode' INTEGER NOT NULL," +
                    "'ttl' INTEGER NOT NULL," +
                    "Primary Key ('timestamp')" +
                    ")");
            Logger2.i("SMC.AmIOnDatabaseCreator", "Created table amionHistory");
            manager.copyDataFromTemp(database);
        } catch (Exception e) {
            Logger2.e("SMC.AmIOnDatabaseCreator", "Migration failed from 1 to 2 " + e);
        }
    }
}
