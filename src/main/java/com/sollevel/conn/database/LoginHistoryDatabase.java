/*
 * Room database type for login history, exposing one DAO accessor that the concrete subclass
 * supplies.
 */
package com.sollevel.conn.database;

import android.arch.persistence.room.RoomDatabase;

import com.sollevel.conn.database.dao.LoginHistoryDao;

public abstract class LoginHistoryDatabase extends RoomDatabase {
    public abstract LoginHistoryDao getLoginHistoryDao();
}
