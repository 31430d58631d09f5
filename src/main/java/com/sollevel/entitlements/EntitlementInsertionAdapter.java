/*
 * Binds an Entitlement's fields onto Room's insert statement for the DAO's insertEntitlement.
 * Placeholders are filled 1 to 10 in the query's column order, and null strings are bound as SQL
 * NULL.
 */
package com.sollevel.entitlements;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

class EntitlementInsertionAdapter extends EntityInsertionAdapter<Entitlement> {
  final EntitlementDaoImpl __dao;

  EntitlementInsertionAdapter(EntitlementDaoImpl dao, RoomDatabase database) {
    super(database);
    this.__dao = dao;
  }

  @Override
  public String createQuery() {
    // OR REPLACE turns a second insert with the same id into a replacement of the existing row.
    return "INSERT OR REPLACE INTO `entitlement`(`id`,`title`,`description`,`networkPackValue`,`token`,`duration`,`validityType`,`startedAt`,`expireOn`,`active`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Entitlement value) {
    // A null id binds NULL, which the NOT NULL primary key rejects, so the insert fails.
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getId());
    }
    if (value.getTitle() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getTitle());
    }
    if (value.getDescription() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getDescription());
    }
    stmt.bindLong(4, value.getNetworkPackValue());
    if (value.getToken() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getToken());
    }
    stmt.bindLong(6, value.getDuration());
    if (value.getValidityType() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getValidityType());
    }
    if (value.getStartedAt() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getStartedAt());
    }
    if (value.getExpireOn() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getExpireOn());
    }

    // Stored as 1 or 0 because SQLite has no boolean type; getAll reads any non-zero value back as
    // true.
    stmt.bindLong(10, value.isActive() ? 1 : 0);
  }
}
