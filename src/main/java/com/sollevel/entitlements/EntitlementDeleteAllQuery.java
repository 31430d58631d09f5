/*
 * Holds the reusable statement that deletes every entitlement row; both nukeTable and
 * deleteAllEntitlements acquire it, run it in a transaction and release it.
 */
package com.sollevel.entitlements;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class EntitlementDeleteAllQuery extends SharedSQLiteStatement {
  final EntitlementDaoImpl __dao;

  EntitlementDeleteAllQuery(EntitlementDaoImpl dao, RoomDatabase database) {
    super(database);
    this.__dao = dao;
  }

  @Override
  public String createQuery() {
    final String _query = "delete from entitlement";
    return _query;
  }
}
