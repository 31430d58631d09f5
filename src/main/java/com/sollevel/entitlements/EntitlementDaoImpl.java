/*
 * Implements the entitlement DAO over Room. Each write acquires a shared compiled statement, runs
 * it inside a database transaction and releases it in finally. Reads go through a pooled
 * RoomSQLiteQuery and a Cursor that is mapped column by column into Entitlement objects. The
 * helper statements are built once in the constructor and reused with the same RoomDatabase.
 */
package com.sollevel.entitlements;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class EntitlementDaoImpl implements EntitlementDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Entitlement> __insertionAdapterOfEntitlement;

  /**
   * Backs both nukeTable and deleteAllEntitlements, which run the same unfiltered delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEntitlements;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntitlementById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEntitlement;

  public EntitlementDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntitlement = new EntitlementInsertionAdapter(this, __db);
    this.__preparedStmtOfDeleteAllEntitlements = new EntitlementDeleteAllQuery(this, __db);
    this.__preparedStmtOfDeleteEntitlementById = new EntitlementDeleteByIdQuery(this, __db);
    this.__preparedStmtOfUpdateEntitlement = new EntitlementActiveUpdateQuery(this, __db);
  }

  @Override
  public void nukeTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEntitlements.acquire();
    // The transaction opens after acquire so that endTransaction in finally always pairs with it;
    // without setTransactionSuccessful the delete is rolled back when an exception is thrown.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the shared statement goes back only once the delete
      // has been committed or rolled back.
      __preparedStmtOfDeleteAllEntitlements.release(_stmt);
    }
  }

  @Override
  public long insertEntitlement(Entitlement entitlement) {
    __db.beginTransaction();
    try {
      // Because the adapter uses INSERT OR REPLACE, a row with an existing id is replaced rather
      // than failing; the returned value is the new row id.
      long _result = __insertionAdapterOfEntitlement.insertAndReturnId(entitlement);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEntitlements() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEntitlements.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEntitlements.release(_stmt);
    }
  }

  @Override
  public List<Entitlement> getAll() {
	// The zero means there are no bind arguments; the query is released in finally to return it to
	// the pool.
	RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from entitlement", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once before the loop, and a missing column throws rather than
      // letting the loop read the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfNetworkPackValue = _cursor.getColumnIndexOrThrow("networkPackValue");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfValidityType = _cursor.getColumnIndexOrThrow("validityType");
      final int _cursorIndexOfStartedAt = _cursor.getColumnIndexOrThrow("startedAt");
      final int _cursorIndexOfExpireOn = _cursor.getColumnIndexOrThrow("expireOn");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      // Presized from the row count; an empty table yields an empty list, never null.
      final List<Entitlement> _result = new ArrayList<Entitlement>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Entitlement _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final long _tmpNetworkPackValue;
        _tmpNetworkPackValue = _cursor.getLong(_cursorIndexOfNetworkPackValue);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpValidityType;
        _tmpValidityType = _cursor.getString(_cursorIndexOfValidityType);
        final String _tmpStartedAt;
        _tmpStartedAt = _cursor.getString(_cursorIndexOfStartedAt);
        final String _tmpExpireOn;
        _tmpExpireOn = _cursor.getString(_cursorIndexOfExpireOn);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        // Arguments follow the constructor's order, so _tmpTitle comes first here even though the
        // id was read first.
        _item = new Entitlement(_tmpTitle,_tmpId,_tmpDescription,_tmpNetworkPackValue,_tmpToken,_tmpDuration,_tmpValidityType,_tmpStartedAt,_tmpExpireOn,_tmpActive);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

	@Override
	public int updateEntitlementById(String id, boolean isActive) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEntitlement.acquire();
    __db.beginTransaction();
    try {
      // Indexes are 1-based: the active flag fills the first placeholder and the id the second,
      // matching the query text.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, isActive ? 1 : 0);
      _argIndex = 2;
      // A null id binds SQL NULL, and since id = NULL is never true the update matches no rows and
      // 0 is returned.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      // Returns the number of rows changed: 1 when the id exists and 0 otherwise, because id is
      // the primary key.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEntitlement.release(_stmt);
    }
  }
}
