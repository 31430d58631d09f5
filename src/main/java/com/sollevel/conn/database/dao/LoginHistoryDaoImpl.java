package com.sollevel.conn.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.sollevel.conn.database.entity.LoginHistoryRecord;

/**
 * Room implementation of LoginHistoryDao, in the form Room generates for version 1.1.
 */
public class LoginHistoryDaoImpl implements LoginHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLoginHistoryRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLowPrioErrorCodes;

  public LoginHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoginHistoryRecord = new EntityInsertionAdapter<LoginHistoryRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `amionHistory`(`timestamp`,`clocHash`,`klocHash`,`authMethod`,`ssid`,`errorCode`,`ttl`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginHistoryRecord value) {
        stmt.bindLong(1, value.getTimestamp());
        bindString(stmt, 2, value.getClocHash());
        bindString(stmt, 3, value.getKlocHash());
        bindString(stmt, 4, value.getAuthMethod());
        bindString(stmt, 5, value.getSsid());
        stmt.bindLong(6, value.getErrorCode());
        stmt.bindLong(7, value.getTtl());
      }
    };
    this.__preparedStmtOfDeleteLowPrioErrorCodes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM amionHistory WHERE errorCode = ?";
      }
    };
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void insertHistory(LoginHistoryRecord record) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoginHistoryRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getAllCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM amionHistory", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteLowPrioErrorCodes(int errorCode) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLowPrioErrorCodes.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, errorCode);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLowPrioErrorCodes.release(_stmt);
    }
  }
}
