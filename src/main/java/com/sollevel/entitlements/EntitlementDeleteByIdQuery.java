/*
 * Holds the reusable statement that deletes the row whose id is bound at position 1; the DAO
 * builds it in its constructor alongside its other statements.
 */
package com.sollevel.entitlements;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class EntitlementDeleteByIdQuery extends SharedSQLiteStatement {
  final EntitlementDaoImpl __dao;

  EntitlementDeleteByIdQuery(EntitlementDaoImpl dao, RoomDatabase database) {
    super(database);
    this.__dao = dao;
  }

  @Override
  public String createQuery() {
    final String _query = "delete from entitlement where id = ?";
    return _query;
  }
}
