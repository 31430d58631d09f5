/*
 * Abstract Room database type; AuthDatabase_Impl supplies its schema and open logic.
 */
package com.sollevel.auth.prp.database;

import android.arch.persistence.room.RoomDatabase;

public abstract class AuthDatabase extends RoomDatabase
{
}
