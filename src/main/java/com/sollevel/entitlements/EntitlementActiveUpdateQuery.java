/*
 * Supplies the reusable SQL that sets the active flag of one row; updateEntitlementById binds the
 * flag at position 1 and the id at position 2.
 */
package com.sollevel.entitlements;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class EntitlementActiveUpdateQuery extends SharedSQLiteStatement {
  final EntitlementDaoImpl __dao;

  EntitlementActiveUpdateQuery(EntitlementDaoImpl dao, RoomDatabase database) {
    super(database);
    this.__dao = dao;
  }

  @Override
  public String createQuery() {
    final String _query = "update entitlement set active = ? where id = ?";
    return _query;
  }
}
