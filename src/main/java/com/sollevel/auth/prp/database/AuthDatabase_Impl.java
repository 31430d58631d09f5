/*
 * Implements the Room database with two tables, prp_data and prp_config, at schema version 1.
 * createOpenHelper wires AuthDatabaseCallback into a RoomOpenHelper. That helper calls the
 * callback to create or drop tables, to check the schema after a migration and to run the
 * registered callbacks. onOpen stores the opened database and starts the invalidation tracker on
 * both tables. clearAllTables empties both tables in one transaction, then checkpoints and
 * compacts the file.
 */
package com.sollevel.auth.prp.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AuthDatabase_Impl extends AuthDatabase
  {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The first hash string must equal the one inserted into room_master_table in createAllTables,
    // because Room compares the stored identity against it on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new AuthDatabaseCallback(this, 1), "d1f96352a0d3aa06116e68ccb7d5c69e", "7336fc1c79f3a4f6c93146777d2e95c6");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    return config.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the tables listed here report changes to observers; a new table must be added here as
    // well.
    return new InvalidationTracker(this, "prp_data","prp_config");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so the two tables are cleared together or, if a delete
      // throws, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `prp_data`");
      _db.execSQL("DELETE FROM `prp_config`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps run in finally, even after a failed delete; VACUUM is skipped while an outer
      // transaction is still open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  static class AuthDatabaseCallback extends RoomOpenHelper.Delegate {
    final AuthDatabase_Impl database;

    AuthDatabaseCallback(AuthDatabase_Impl database, int version) {
      super(version);
      this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
      // These column definitions must match the expected TableInfo in validateMigration, or
      // opening after a migration throws IllegalStateException.
      _db.execSQL("CREATE TABLE IF NOT EXISTS `prp_data` (`id` INTEGER NOT NULL, `ssid` TEXT, `uid` TEXT, `uid_type` TEXT, `wildcard` TEXT, `blob_id` INTEGER NOT NULL, `method` TEXT, PRIMARY KEY(`id`))");
      _db.execSQL("CREATE TABLE IF NOT EXISTS `prp_config` (`blob_id` INTEGER NOT NULL, `blob_val` TEXT, PRIMARY KEY(`blob_id`))");
      _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      // INSERT OR REPLACE on the fixed id 42 keeps a single identity row however many times this
      // runs.
      _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d1f96352a0d3aa06116e68ccb7d5c69e\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
      // Only the two data tables are dropped; room_master_table is left in place.
      _db.execSQL("DROP TABLE IF EXISTS `prp_data`");
      _db.execSQL("DROP TABLE IF EXISTS `prp_config`");
    }

    @Override
    protected void onCreate(SupportSQLiteDatabase _db) {
      // mCallbacks is null when no callbacks were registered, so it is checked before the loop.
      if (database.mCallbacks != null) {
        for (int _i = 0, _size = database.mCallbacks.size(); _i < _size; _i++) {
          database.mCallbacks.get(_i).onCreate(_db);
        }
      }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
      // mDatabase is set before the tracker starts and before the callbacks run, so they see the
      // opened database.
      database.mDatabase = _db;
      database.internalInitInvalidationTracker(_db);
      if (database.mCallbacks != null) {
        for (int _i = 0, _size = database.mCallbacks.size(); _i < _size; _i++) {
          database.mCallbacks.get(_i).onOpen(_db);
        }
      }
    }

    @Override
    protected void validateMigration(SupportSQLiteDatabase _db) {
      final HashMap<String, TableInfo.Column> _columnsPrpData = new HashMap<String, TableInfo.Column>(7);
      // The TableInfo.Column arguments are name, type, notNull and primary key position; id is key
      // column 1, while blob_id is NOT NULL but not part of the key.
      _columnsPrpData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
      _columnsPrpData.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
      _columnsPrpData.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
      _columnsPrpData.put("uid_type", new TableInfo.Column("uid_type", "TEXT", false, 0));
      _columnsPrpData.put("wildcard", new TableInfo.Column("wildcard", "TEXT", false, 0));
      _columnsPrpData.put("blob_id", new TableInfo.Column("blob_id", "INTEGER", true, 0));
      _columnsPrpData.put("method", new TableInfo.Column("method", "TEXT", false, 0));
      final HashSet<TableInfo.ForeignKey> _foreignKeysPrpData = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesPrpData = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoPrpData = new TableInfo("prp_data", _columnsPrpData, _foreignKeysPrpData, _indicesPrpData);
      final TableInfo _existingPrpData = TableInfo.read(_db, "prp_data");
      // The expected shape is compared with the table read from the database; any difference in
      // columns, foreign keys or indices stops the open, and the message shows both shapes.
      if (! _infoPrpData.equals(_existingPrpData)) {
        throw new IllegalStateException("Migration didn't properly handle prp_data(com.sollevel.auth.prp.database.PRPData).\n"
                + " Expected:\n" + _infoPrpData + "\n"
                + " Found:\n" + _existingPrpData);
      }
      final HashMap<String, TableInfo.Column> _columnsPrpConfig = new HashMap<String, TableInfo.Column>(2);
      _columnsPrpConfig.put("blob_id", new TableInfo.Column("blob_id", "INTEGER", true, 1));
      _columnsPrpConfig.put("blob_val", new TableInfo.Column("blob_val", "TEXT", false, 0));
      final HashSet<TableInfo.ForeignKey> _foreignKeysPrpConfig = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesPrpConfig = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoPrpConfig = new TableInfo("prp_config", _columnsPrpConfig, _foreignKeysPrpConfig, _indicesPrpConfig);
      final TableInfo _existingPrpConfig = TableInfo.read(_db, "prp_config");
      if (! _infoPrpConfig.equals(_existingPrpConfig)) {
        throw new IllegalStateException("Migration didn't properly handle prp_config(com.sollevel.auth.prp.database.PRPBlobData).\n"
                + " Expected:\n" + _infoPrpConfig + "\n"
                + " Found:\n" + _existingPrpConfig);
      }
    }
  }
}
