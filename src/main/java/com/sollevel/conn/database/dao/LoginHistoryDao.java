package com.sollevel.conn.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.sollevel.conn.database.entity.LoginHistoryRecord;

/**
 * Access to the login history table; LoginHistoryDaoImpl implements it.
 */
@Dao
public interface LoginHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistory(LoginHistoryRecord record);

    @Query("SELECT COUNT(*) FROM amionHistory")
    int getAllCount();

    /**
     * Drops the rows of a result code that is not worth keeping once the table is large.
     */
    @Query("DELETE FROM amionHistory WHERE errorCode = :errorCode")
    void deleteLowPrioErrorCodes(int errorCode);
}
