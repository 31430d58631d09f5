/*
 * Supplies the Room wiring for the entitlement database. createOpenHelper builds a RoomOpenHelper
 * whose delegate creates, validates and opens the single entitlement table at schema version 1.
 * createInvalidationTracker watches that table, and getEntitlementDao lazily builds one shared
 * EntitlementDaoImpl. The column lists in createAllTables, validateMigration and
 * EntitlementInsertionAdapter must stay in step: a mismatch makes validation throw or inserts
 * fail.
 */
package com.sollevel.entitlements;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class EntitlementDatabase_Impl extends EntitlementDatabase {
    /**
     * Volatile so that the double-checked read in getEntitlementDao sees a fully built DAO
     * published by another thread.
     */
    private volatile EntitlementDao _entitlementDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 given to the delegate is the schema version, and the first hash argument below
        // matches the one createAllTables stores, which the helper checks against an existing
        // file.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is a TEXT NOT NULL primary key, so each id appears once; the numeric columns
                // and active are NOT NULL, matching the long and boolean fields.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `entitlement` (`id` TEXT NOT NULL, `title` TEXT, `description` TEXT, `networkPackValue` INTEGER NOT NULL, `token` TEXT, `duration` INTEGER NOT NULL, `validityType` TEXT, `startedAt` TEXT, `expireOn` TEXT, `active` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single identity row however often the tables are
                // created.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e08b27e30fea1c9a3ecb43cee74ba462\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entitlement table is dropped; the master table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `entitlement`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and the invalidation tracker initialised before callbacks
                // are notified, so those callbacks see a fully opened database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected schema: the boolean marks NOT NULL and the last number is the primary
                // key position, so only id has 1.
                final HashMap<String, TableInfo.Column> _columnsEntitlement = new HashMap<String, TableInfo.Column>(10);
                _columnsEntitlement.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsEntitlement.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsEntitlement.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsEntitlement.put("networkPackValue", new TableInfo.Column("networkPackValue", "INTEGER", true, 0));
                _columnsEntitlement.put("token", new TableInfo.Column("token", "TEXT", false, 0));
                _columnsEntitlement.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
                _columnsEntitlement.put("validityType", new TableInfo.Column("validityType", "TEXT", false, 0));
                _columnsEntitlement.put("startedAt", new TableInfo.Column("startedAt", "TEXT", false, 0));
                _columnsEntitlement.put("expireOn", new TableInfo.Column("expireOn", "TEXT", false, 0));
                _columnsEntitlement.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEntitlement = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEntitlement = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEntitlement = new TableInfo("entitlement", _columnsEntitlement, _foreignKeysEntitlement, _indicesEntitlement);
                // Reads the actual table from the file and throws with both descriptions when they
                // differ, so a changed column set fails fast on open instead of producing bad
                // reads later.
                final TableInfo _existingEntitlement = TableInfo.read(_db, "entitlement");
                if (!_infoEntitlement.equals(_existingEntitlement)) {
                    throw new IllegalStateException("Migration didn't properly handle entitlement(com.sollevel.entitlements.Entitlement).\n"
                            + " Expected:\n" + _infoEntitlement + "\n"
                            + " Found:\n" + _existingEntitlement);
                }
            }
        }, "e08b27e30fea1c9a3ecb43cee74ba462", "79a3828c9df23b65c66e4f03b586ea2a");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "entitlement");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `entitlement`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after endTransaction, so the WAL is checkpointed once the delete has been
            // committed or rolled back.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public EntitlementDao getEntitlementDao() {
        // Fast path without locking once the DAO exists; the second null check inside the lock
        // stops two threads from each creating one.
        if (_entitlementDao != null) {
            return _entitlementDao;
        } else {
            synchronized(this) {
                if(_entitlementDao == null) {
                    _entitlementDao = new EntitlementDaoImpl(this);
                }
                return _entitlementDao;
            }
        }
    }
}
